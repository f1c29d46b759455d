// Stand-in for the team platform's work item ui working copy (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

public interface IWorkItemUIWorkingCopy {
}
