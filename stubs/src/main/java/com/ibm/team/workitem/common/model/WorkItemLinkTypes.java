// Stand-in for the team platform's work item link types (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class WorkItemLinkTypes {
}
