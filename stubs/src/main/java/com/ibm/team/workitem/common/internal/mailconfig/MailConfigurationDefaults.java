// Stand-in for the team platform's mail configuration defaults (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.mailconfig;

public class MailConfigurationDefaults {

	/**
	 * The notifications a user gets when they configured none: for each change, the relationships
	 * to the work item that are told about it (owner and creator hear of every change, subscribers
	 * of all but approvals, approvers of approvals).
	 */
	public static final java.util.Map<WorkItemChange, java.util.List<WorkItemRelationship>> FILTERS;
	static {
		java.util.Map<WorkItemChange, java.util.List<WorkItemRelationship>> filters = new java.util.EnumMap<WorkItemChange, java.util.List<WorkItemRelationship>>(WorkItemChange.class);
		for (WorkItemChange change : WorkItemChange.values()) {
			java.util.List<WorkItemRelationship> relationships = new java.util.ArrayList<WorkItemRelationship>(java.util.Arrays.asList(WorkItemRelationship.OWNER, WorkItemRelationship.CREATOR));
			relationships.add(change == WorkItemChange.APPROVAL_CHANGED ? WorkItemRelationship.APPROVER : WorkItemRelationship.SUBSCRIBER);
			filters.put(change, java.util.Collections.unmodifiableList(relationships));
		}
		FILTERS = java.util.Collections.unmodifiableMap(filters);
	}
}
