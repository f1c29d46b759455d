/*
 * Lets the user choose one iteration in a modal dialog scoped by the context's project area and
 * work item. Each pick records OK or CANCEL in fStatus for getStatus. The multi-pick method reuses
 * the single pick and wraps its result.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.itempicker;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPickerContext;
import com.ibm.team.workitem.rcp.ui.internal.ItemSelectionDialog;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

public class IterationItemPicker implements IItemPicker {

	private IStatus fStatus = Status.OK_STATUS;
	
	/*-----------------------------------------------------------------
	 * Interface IItemPicker
	 *-----------------------------------------------------------------*/
	
	public IItemHandle getItemResult(IItemPickerContext context) {
		// An iteration becomes the dialog default only when the initial selection is exactly one
		// IIteration. Any other selection leaves the default null.
		IIteration defaultValue = null;
		List<? extends IItemHandle> initialSelection = context.getInitialSelection();
		if (initialSelection.size() == 1 && initialSelection.get(0) instanceof IIteration)
			defaultValue = (IIteration) initialSelection.get(0);
		
		IItemHandle result = null;
		try {
        	result = (IItemHandle) ItemSelectionDialog.getIteration(
        			context.getShell(), context.getProjectAreaHandle(), 
        			context.getWorkItem(), defaultValue);
        	fStatus = Status.OK_STATUS;
        } catch (OperationCanceledException e) {
        	// Cancelling arrives as an exception, so result stays null.
        	fStatus = Status.CANCEL_STATUS;
		}
    	return result;
	}

	public List<? extends IItemHandle> getItemResults(IItemPickerContext context) {
		IItemHandle itemHandle = getItemResult(context);
		// Returns null, not an empty list, when nothing was picked.
		return itemHandle == null ? null : Collections.singletonList(itemHandle);
	}

	public IStatus getStatus() {
		return fStatus;
	}

}
