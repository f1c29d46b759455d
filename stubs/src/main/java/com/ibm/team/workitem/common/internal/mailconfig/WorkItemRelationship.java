// Stand-in for the team platform's work item relationship (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.mailconfig;

/** How the user is related to a changed work item, for e-mail notification filters. */
public enum WorkItemRelationship {
	CREATOR("creator", "Creator"), //$NON-NLS-1$ //$NON-NLS-2$
	OWNER("owner", "Owner"), //$NON-NLS-1$ //$NON-NLS-2$
	SUBSCRIBER("subscriber", "Subscriber"), //$NON-NLS-1$ //$NON-NLS-2$
	APPROVER("approver", "Approver"); //$NON-NLS-1$ //$NON-NLS-2$

	private final String fId;
	private final String fName;

	WorkItemRelationship(String id, String name) {
		fId = id;
		fName = name;
	}

	public String getId() {
		return fId;
	}

	public String getName() {
		return fName;
	}
}
