// Stand-in for the team platform's work item change event (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public class WorkItemChangeEvent extends com.ibm.team.workitem.client.WorkItemEvent {
}
