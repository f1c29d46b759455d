// Stand-in for the team platform's global configuration change event (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public class GlobalConfigurationChangeEvent {

	private final com.ibm.team.process.common.IProjectAreaHandle fProjectArea;

	public GlobalConfigurationChangeEvent(com.ibm.team.process.common.IProjectAreaHandle projectArea) {
		fProjectArea = projectArea;
	}

	/** The project area whose global configuration changed. */
	public com.ibm.team.process.common.IProjectAreaHandle getProjectAreaHandle() {
		return fProjectArea;
	}
}
