/*
 * Create work item action for text editor selections. It runs without duplicate search, so the
 * base action's operation commits nothing. Its content is the selected text, and it is enabled
 * only for a non-empty text selection.
 */
package com.ibm.team.workitem.ide.ui.internal.integration;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * The implementation for creating a work item from editor selection
 */
public class CreateWorkItemFromEditor  extends CreateWorkItemAction  implements IEditorActionDelegate {
	
	/**
	 * Creates the action, without duplicate search
	 */
	public CreateWorkItemFromEditor() {
		super(false);
	}
	
	protected String extractContent(ISelection selection) {
		if (selection instanceof TextSelection)
			return ((TextSelection)selection).getText();
		return null;
	}
	
	protected void updateEnablement(IAction action, ISelection selection) {
		boolean enabled= false;
		// isEmpty is called before the type test, so the selection passed in must not be null.
		if (! selection.isEmpty() &&  selection instanceof TextSelection) {
			String text= ((TextSelection)selection).getText();			
			enabled= text != null && text.length() > 0;
		}
		action.setEnabled(enabled);
	}
	
	/*
	 * @see IEditorActionDelegate#setActiveEditor(IAction, org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		if (targetEditor != null && targetEditor.getSite() != null) {
			// Stores the editor site's part as the active part; when the editor or its site is
			// missing, the stored part is cleared.
			setActivePart(null, targetEditor.getSite().getPart());
		} else {
			setActivePart(null, null);
		}
	}

}
