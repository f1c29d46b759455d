// Stand-in for the team platform's process working copy manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.client.workingcopies;

import com.ibm.team.process.common.IProcessArea;

/** Makes working copies of process areas. */
public interface IWorkingCopyManager {

	/** A working copy of the process area that nobody else shares (a project area's is an IProjectAreaWorkingCopy). */
	IProcessAreaWorkingCopy createPrivateWorkingCopy(IProcessArea processArea);
}
