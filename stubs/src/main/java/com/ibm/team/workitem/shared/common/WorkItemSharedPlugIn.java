// Stand-in for the team platform's work item shared plug in (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.shared.common;

public class WorkItemSharedPlugIn {
}
