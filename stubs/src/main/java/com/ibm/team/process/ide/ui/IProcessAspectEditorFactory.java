// Stand-in for the team platform's process aspect editor factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

public interface IProcessAspectEditorFactory {

	/** An editor for the process aspect (registered at team.platform.stubs.aspectEditorFactories by aspect id). */
	ProcessAspectEditor createProcessAspectEditor(String processAspectId);
}
