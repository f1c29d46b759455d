// Stand-in for the team platform's working copy listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public interface IWorkingCopyListener {

	void workingCopyEvent(WorkingCopyEvent event);
}
