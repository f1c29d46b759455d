// Stand-in for the team platform's required properties (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class RequiredProperties {

	// Stand-in: the properties a work item needs to be saved (the required properties precondition).

	/** The attribute ids the work item must have set, for its type and state. */
	public static String[] findRequiredProperties(com.ibm.team.workitem.client.IAuditableClient auditableClient, IWorkItem workItem, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		com.ibm.team.workitem.client.IWorkItemClient client = (com.ibm.team.workitem.client.IWorkItemClient) ((com.ibm.team.repository.client.ITeamRepository) workItem.getOrigin()).getClientLibrary(com.ibm.team.workitem.client.IWorkItemClient.class);
		java.util.List<String> properties = client.findRequiredPropertiesWithWorkflowAction(workItem, null, monitor);
		return properties.toArray(new String[properties.size()]);
	}
}
