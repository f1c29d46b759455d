// Stand-in for the team platform's root aspect (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui.editors.form;

public class RootAspect extends com.ibm.team.process.ide.ui.ProcessAspect {

	// Stand-in: the aspect of the whole process specification; its child aspects are its configuration data.
	public RootAspect(team.platform.stubs.internal.ProcessContainerWorkingCopy workingCopy) {
		super(workingCopy, null, null);
	}
}
