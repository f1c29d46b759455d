/*
 * Keeps the section dialog's new id in step with its text field. Each edit stores the trimmed text
 * and reruns validation, so leading and trailing spaces are dropped before the id checks.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class EditorPresentationAspectPartSectionIdModifyListener implements ModifyListener {
	final EditorPresentationAspectPart.AddEditExistingCreateNewSectionDialog dialog;

	EditorPresentationAspectPartSectionIdModifyListener(EditorPresentationAspectPart.AddEditExistingCreateNewSectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		dialog.fCreateId = dialog.fIdField.getText().trim();
		dialog.validate();
	}
}
