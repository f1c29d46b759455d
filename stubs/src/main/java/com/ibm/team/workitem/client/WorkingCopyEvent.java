// Stand-in for the team platform's working copy event (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public class WorkingCopyEvent extends com.ibm.team.workitem.client.WorkItemEvent {
}
