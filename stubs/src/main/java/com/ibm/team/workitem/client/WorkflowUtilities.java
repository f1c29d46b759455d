// Stand-in for the team platform's workflow utilities (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public class WorkflowUtilities {

	/** The workflow of the work item's type, or null when it cannot be read (no waiting). */
	public static com.ibm.team.workitem.common.workflow.IWorkflowInfo findCachedWorkflowInfo(com.ibm.team.workitem.common.model.IWorkItem workItem) {
		Object origin = workItem.getOrigin();
		if (!(origin instanceof com.ibm.team.repository.client.ITeamRepository))
			return null;
		try {
			return ((IWorkItemClient) ((com.ibm.team.repository.client.ITeamRepository) origin).getClientLibrary(IWorkItemClient.class)).findWorkflowInfo(workItem, null);
		} catch (com.ibm.team.repository.common.TeamRepositoryException e) {
			return null;
		}
	}
}
