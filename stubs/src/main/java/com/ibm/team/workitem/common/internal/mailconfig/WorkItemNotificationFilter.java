// Stand-in for the team platform's work item notification filter (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.mailconfig;

/** "Tell me about this change when I have this relationship to the work item"; equal when both parts are. */
public class WorkItemNotificationFilter {

	private final WorkItemRelationship fRelationship;
	private final WorkItemChange fChange;

	private WorkItemNotificationFilter(WorkItemRelationship relationship, WorkItemChange change) {
		fRelationship = relationship;
		fChange = change;
	}

	public static WorkItemNotificationFilter createFrom(WorkItemRelationship relationship, WorkItemChange change) {
		return new WorkItemNotificationFilter(relationship, change);
	}

	public WorkItemRelationship getRelationship() {
		return fRelationship;
	}

	public WorkItemChange getChange() {
		return fChange;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof WorkItemNotificationFilter && ((WorkItemNotificationFilter) obj).fRelationship == fRelationship && ((WorkItemNotificationFilter) obj).fChange == fChange;
	}

	@Override
	public int hashCode() {
		return fRelationship.hashCode() * 31 + fChange.hashCode();
	}
}
