// Stand-in for the team platform's work item ui operation (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

public abstract class WorkItemUIOperation extends com.ibm.team.workitem.client.WorkItemOperation {
}
