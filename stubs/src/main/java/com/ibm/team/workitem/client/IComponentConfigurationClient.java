// Stand-in for the team platform's component configuration client (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public interface IComponentConfigurationClient {

	/** The setting of the component with the key, or a configuration with the default value when it has none. */
	com.ibm.team.rtc.common.configuration.IConfiguration getConfiguration(String componentId, String key, String defaultValue);

	/** Reads the components' settings from the server (the stand-in's are at hand). */
	default void initialize(org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
	}
}
