// Stand-in for the team platform's new work item action (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.actions;

public class NewWorkItemAction extends org.eclipse.jface.action.Action {
}
