// Stand-in for the team platform's ui work item working copy listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

public class UIWorkItemWorkingCopyListener implements com.ibm.team.workitem.client.IWorkingCopyListener {
}
