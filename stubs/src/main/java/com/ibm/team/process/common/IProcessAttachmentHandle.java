// Stand-in for the team platform's process attachment handle (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface IProcessAttachmentHandle extends com.ibm.team.process.common.IProcessItemHandle {

	/** The attachment item, for a handle that is an attachment or whose state the repository knows. */
	com.ibm.team.repository.common.IItem getFullState();
}
