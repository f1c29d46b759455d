// Stand-in for the team platform's combined workflow infos (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.workflow;

public interface ICombinedWorkflowInfos {

	/** The workflows. */
	IWorkflowInfo[] getWorkflowInfos();
}
