/*
 * Lets the user choose one category in a modal selection dialog and records whether a choice was
 * made or the dialog was cancelled. Callers should read getStatus after each pick. The
 * multi-result method only wraps the single pick, so it never returns more than one item.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.itempicker;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPickerContext;
import com.ibm.team.workitem.rcp.ui.internal.ItemSelectionDialog;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

public class CategoryItemPicker implements IItemPicker {
	
	private IStatus fStatus = Status.OK_STATUS;
	
	/*-----------------------------------------------------------------
	 * Interface IItemPicker
	 *-----------------------------------------------------------------*/
	
	public IItemHandle getItemResult(IItemPickerContext context) {
		// A category becomes the dialog default only when the initial selection holds exactly one
		// item and that item is an ICategory. For example, two categories, or one item that is not
		// a category, leave the default null.
		ICategory defaultValue = null;
		List<? extends IItemHandle> initialSelection = context.getInitialSelection();
		if (initialSelection.size() == 1 && initialSelection.get(0) instanceof ICategory)
			defaultValue = (ICategory) initialSelection.get(0);
		
		IWorkItem workItem = context.getWorkItem();
		
		IItemHandle result = null;
		try {
        	// The last argument is true exactly when the context has a work item. Cancelling is
        	// reported as an OperationCanceledException, not as a null return.
        	result = (IItemHandle) ItemSelectionDialog.getCategory(
        			context.getShell(), context.getProjectAreaHandle(),
        			workItem, defaultValue, workItem != null);
        	fStatus = Status.OK_STATUS;
        } catch (OperationCanceledException e) {
        	// On cancel, result stays null and getStatus reports CANCEL_STATUS.
        	fStatus = Status.CANCEL_STATUS;
		}
    	return result;
	}

	public List<? extends IItemHandle> getItemResults(IItemPickerContext context) {
		IItemHandle itemHandle = getItemResult(context);
		// Returns null rather than an empty list when nothing was picked.
		return itemHandle == null ? null : Collections.singletonList(itemHandle);
	}

	public IStatus getStatus() {
		return fStatus;
	}

}
