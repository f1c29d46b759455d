// Stand-in for the team platform's global configuration listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public interface IGlobalConfigurationListener {

	/** Told when the global configuration of a project area changes. */
	void globalConfigurationChanged(GlobalConfigurationChangeEvent event);
}
