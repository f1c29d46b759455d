/*
 * Lets the user choose work items in a selection dialog. The dialog is scoped to the context's
 * project area when one is set, and to the whole team repository otherwise. Status is derived from
 * what the dialog returns rather than from a dialog return code.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.itempicker;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPickerContext;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class WorkItemItemPicker implements IItemPicker {
	
	private IStatus fStatus = Status.OK_STATUS;
	
	/*-----------------------------------------------------------------
	 * Interface IItemPicker
	 *-----------------------------------------------------------------*/

	public IItemHandle getItemResult(IItemPickerContext context) {
		IWorkItemHandle workItem;
		if (context.getProjectAreaHandle() != null)
			workItem = WorkItemSelectionDialog.getWorkItem(context.getShell(), context.getProjectAreaHandle());
		else 
			workItem = WorkItemSelectionDialog.getWorkItem(context.getShell(), context.getTeamRepository());

		// A null handle counts as cancelled and is returned as null.
		if (workItem == null)
			fStatus = Status.CANCEL_STATUS;
		else
			fStatus = Status.OK_STATUS;
		return workItem;
	}

	public List<? extends IItemHandle> getItemResults(IItemPickerContext context) {
		IWorkItemHandle[] workItems;
		if (context.getProjectAreaHandle() != null)
			workItems = WorkItemSelectionDialog.getWorkItems(context.getShell(), context.getProjectAreaHandle());
		else 
			workItems = WorkItemSelectionDialog.getWorkItems(context.getShell(), context.getTeamRepository());

		// An empty array counts as cancelled. Even then an empty list is returned, not null.
		if (workItems.length == 0)
			fStatus = Status.CANCEL_STATUS;
		else
			fStatus = Status.OK_STATUS;
		return Arrays.asList(workItems);
	}
	
	public IStatus getStatus() {
		return fStatus;
	}

}
