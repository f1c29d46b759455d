// Stand-in for the team platform's create work item template action (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.actions;

public class CreateWorkItemTemplateAction extends org.eclipse.jface.action.Action {

	/*
	 * Would make a work item template (kept by the server) from the selected work item. The stand-in
	 * server keeps no templates, so running it only says so.
	 */
	private org.eclipse.jface.viewers.ISelection fSelection;

	public CreateWorkItemTemplateAction() {
		setText("Create Work Item Template..."); //$NON-NLS-1$
	}

	/** The selection whose first element (a work item or a reference to one) the template is made from. */
	public void setSelection(org.eclipse.jface.viewers.ISelection selection) {
		fSelection = selection;
		setEnabled(selection != null && !selection.isEmpty());
	}

	@Override
	public void run() {
		org.eclipse.jface.dialogs.MessageDialog.openInformation(org.eclipse.swt.widgets.Display.getCurrent().getActiveShell(), getText(),
				"Work item templates are kept by the server, and this server keeps none."); //$NON-NLS-1$
	}
}
