/*
 * Stores the trimmed text of the section dialog's title field into the dialog on each edit and
 * reruns validation, so a title of only spaces counts as empty.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class EditorPresentationAspectPartSectionTitleModifyListener implements ModifyListener {
	final EditorPresentationAspectPart.AddEditExistingCreateNewSectionDialog dialog;

	EditorPresentationAspectPartSectionTitleModifyListener(EditorPresentationAspectPart.AddEditExistingCreateNewSectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		dialog.fTitle = dialog.fTitleField.getText().trim();
		dialog.validate();
	}
}
