/*
 * Writes the trimmed text of the given title field into the tab dialog on each edit and reruns
 * validation. The field is passed in at construction rather than read from the dialog.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

class EditorPresentationAspectPartTabTitleModifyListener implements ModifyListener {
	final EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog;
	private final Text titleField;

	EditorPresentationAspectPartTabTitleModifyListener(EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog,
			Text field) {
		this.dialog = dialog;
		titleField = field;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		dialog.fTitle = titleField.getText().trim();
		dialog.validate();
	}
}
