/*
 * Lets the user choose one or several process areas from the context's repository in a selection
 * dialog. Both pick methods build the dialog through createDialog, then set fStatus to OK or
 * CANCEL. Subclasses narrow the choice by overriding two hooks. isProjectAreasOnly adds a viewer
 * filter, and isTeamAreasOnly is passed to the dialog constructor.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.itempicker;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPickerContext;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;

public class ProcessAreaItemPicker implements IItemPicker {
	
	private IStatus fStatus = Status.OK_STATUS;
	
	/*-----------------------------------------------------------------
	 * Interface IItemPicker
	 *-----------------------------------------------------------------*/
	
	public IItemHandle getItemResult(IItemPickerContext context) {
		ProcessAreaSelectionDialog dialog = createDialog(context, false);
		if (dialog.open() == Window.OK) {
			fStatus = Status.OK_STATUS;
        	return dialog.getSelectedProcessArea();
        }
		fStatus = Status.CANCEL_STATUS;
		return null;
	}
	
	public List<? extends IItemHandle> getItemResults(IItemPickerContext context) {
		ProcessAreaSelectionDialog dialog = createDialog(context, true);
		if (dialog.open() == Window.OK) {
			fStatus = Status.OK_STATUS;
			// The dialog's result array is wrapped as a fixed-size list.
			return Arrays.asList(dialog.getResult());
        }
		fStatus = Status.CANCEL_STATUS;
		return null;
	}

	public IStatus getStatus() {
		return fStatus;
	}
	
	/*-----------------------------------------------------------------
	 * Helpers
	 *-----------------------------------------------------------------*/
	
	private ProcessAreaSelectionDialog createDialog(IItemPickerContext context, boolean multi) {
		String attributeType = context.getAttribute() == null ? null : context.getAttribute().getAttributeType();
        if (AttributeTypes.isListAttributeType(attributeType)) {
        	attributeType = AttributeTypes.getContainedType(attributeType);
        }
        
		ProcessAreaSelectionDialog dialog = 
    			new ProcessAreaSelectionDialog(context.getShell(), isTeamAreasOnly());
		if (context.getTitle() != null)
			dialog.setTitle(context.getTitle());
		if (context.getMessage() != null) 
			dialog.setMessage(context.getMessage());
		if (isProjectAreasOnly()) {
			dialog.addFilter(new ViewerFilter() {
				public boolean select(Viewer viewer, Object parentElement, Object element) {
					// Keeps only project area handles, so team areas and any other elements are
					// hidden.
					return element instanceof IProjectAreaHandle;
				}
			});
		}
		// The dialog input is the team repository, so the choices come from that repository and
		// not only from the context's project area.
		dialog.setInput(context.getTeamRepository());
		
		List<? extends IItemHandle> initialSelection = context.getInitialSelection();
		// In single mode, the initial selection is applied only when it holds exactly one item.
		// For example, two items in single mode preselect nothing. Multi mode passes the list as
		// is, even when it is empty.
		if (multi || initialSelection.size() == 1)
			dialog.setInitialElementSelections(initialSelection);
		
		dialog.setAllowArchivedAreas(context.includeArchived());
		dialog.setAllowMultiple(multi);
		dialog.setDoubleClickSelects(true);
		return dialog;
	}
	
	protected boolean isProjectAreasOnly() {
		return false;
	}
	
	protected boolean isTeamAreasOnly() {
		return false;
	}
	
}
