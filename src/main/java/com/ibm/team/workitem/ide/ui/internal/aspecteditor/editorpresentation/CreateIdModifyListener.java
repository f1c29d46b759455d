/*
 * Keeps the tab dialog's create id in step with its text box. On each text change it stores the
 * trimmed field text in fCreateId, then calls validate on the dialog so the check sees the new
 * value.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class CreateIdModifyListener implements ModifyListener {
    private final EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog;

    CreateIdModifyListener(EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog) {
        this.dialog = dialog;
    }

	public void modifyText(ModifyEvent e) {
		dialog.fCreateId = dialog.fIdField.getText().trim();
		dialog.validate();
	}
}
