// Stand-in for the team platform's work item operation (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public abstract class WorkItemOperation {
}
