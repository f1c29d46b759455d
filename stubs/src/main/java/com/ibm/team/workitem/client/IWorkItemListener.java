// Stand-in for the team platform's work item listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public interface IWorkItemListener {

	/** Told when attributes of a work item's working copy change (IWorkItemClient.addWorkItemListener). */
	void workItemAttributeChanged(WorkItemChangeEvent event);

	/** Told when attributes that other attributes depend on change; most listeners need not care. */
	default void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
	}
}
