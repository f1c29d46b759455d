// Stand-in for the team platform's create work item template action (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.actions;

public class CreateWorkItemTemplateAction extends org.eclipse.jface.action.Action {
}
