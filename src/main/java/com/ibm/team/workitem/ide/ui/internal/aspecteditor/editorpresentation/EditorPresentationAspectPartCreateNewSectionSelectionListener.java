/*
 * Handles selection of the create-new-section choice in the section dialog. It sets the dialog's
 * create flag to true, switches the dialog's controls to that mode and reruns validation so the
 * status matches the new mode.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorPresentationAspectPartCreateNewSectionSelectionListener extends SelectionAdapter {
	final EditorPresentationAspectPart.AddEditExistingCreateNewSectionDialog dialog;

	EditorPresentationAspectPartCreateNewSectionSelectionListener(EditorPresentationAspectPart.AddEditExistingCreateNewSectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.fCreate = true;
		dialog.updateSelection(dialog.fCreate);
		dialog.validate();
	}
}
