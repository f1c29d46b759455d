// Stand-in for the team platform's workflow action (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.workflow;

public interface IWorkflowAction {
}
