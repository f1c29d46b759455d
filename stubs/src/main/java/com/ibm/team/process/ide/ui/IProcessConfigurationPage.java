// Stand-in for the team platform's process configuration page (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

public interface IProcessConfigurationPage {

	/** Shows the aspect at the end of the path (ids from the root of the configuration down to the aspect's id). */
	void selectAndRevealAspect(java.util.List<Object> path);

	/** The editor of the aspect shown now. */
	ProcessAspectEditor getCurrentAspectEditor();
}
