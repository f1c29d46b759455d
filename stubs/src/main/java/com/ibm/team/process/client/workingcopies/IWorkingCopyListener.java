// Stand-in for the team platform's working copy listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.client.workingcopies;

public interface IWorkingCopyListener {

	void workingCopyChanged(WorkingCopyChangeEvent event);
}
