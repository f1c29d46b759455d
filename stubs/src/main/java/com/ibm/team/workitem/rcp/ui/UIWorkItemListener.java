// Stand-in for the team platform's ui work item listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

public abstract class UIWorkItemListener {
}
