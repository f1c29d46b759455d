// Stand-in for the team platform's workflow manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.workflow;

public class WorkflowManager {
}
