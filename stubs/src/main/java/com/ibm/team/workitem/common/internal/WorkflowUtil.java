// Stand-in for the team platform's workflow util (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal;

public class WorkflowUtil {

	// Stand-in: checks of workflow actions.

	/** Whether the workflow action can be run on the work item: null (no action) always, else when its state has the action. */
	public static boolean validState(com.ibm.team.workitem.common.workflow.IWorkflowInfo workflow, com.ibm.team.workitem.common.model.IWorkItem workItem, String actionId) {
		if (actionId == null || workflow == null)
			return true;
		return workflow instanceof team.platform.stubs.internal.WorkflowInfo && ((team.platform.stubs.internal.WorkflowInfo) workflow).hasAction(workItem.getState2(), actionId);
	}
}
