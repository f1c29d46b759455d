// Stand-in for the team platform's work item change (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.mailconfig;

/** A kind of change to a work item, for e-mail notification filters. */
public enum WorkItemChange {
	CREATED("Work item created"), //$NON-NLS-1$
	STATE_CHANGED("State changed"), //$NON-NLS-1$
	OWNER_CHANGED("Owner changed"), //$NON-NLS-1$
	COMMENT_ADDED("Comment added"), //$NON-NLS-1$
	ATTACHMENT_ADDED("Attachment added"), //$NON-NLS-1$
	APPROVAL_CHANGED("Approval changed"), //$NON-NLS-1$
	OTHER_CHANGE("Any other change"); //$NON-NLS-1$

	private final String fName;

	WorkItemChange(String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}
}
