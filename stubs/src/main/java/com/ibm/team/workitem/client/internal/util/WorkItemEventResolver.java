// Stand-in for the team platform's work item event resolver (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal.util;

public class WorkItemEventResolver {

	// Stand-in: what of items the work item editor needs resolved.

	/** The pseudo attribute of the workflow (presentations depending on it follow workflow changes). */
	public static final String WORKFLOW_INFO_PROPERTY = "workflowInfo"; //$NON-NLS-1$

	/** The profile with which items of the type are resolved for display: all their properties. */
	public static com.ibm.team.workitem.common.model.ItemProfile<?> getRequiredProfile(com.ibm.team.repository.common.IItemType itemType) {
		return com.ibm.team.workitem.common.model.ItemProfile.createFullProfile(itemType);
	}
}
