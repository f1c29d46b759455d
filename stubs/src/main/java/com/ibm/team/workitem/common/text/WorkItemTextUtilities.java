// Stand-in for the team platform's work item text utilities (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.text;

public class WorkItemTextUtilities {
}
