/*
 * Keeps the shared-section dialog's new section id in step with its text box. On each change it
 * stores the trimmed text in fCreateSectionId, then calls validate.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class SharedSectionIdModifyListener implements ModifyListener {
    private final EditorPresentationAspectPart.SharedSectionDialog dialog;

    SharedSectionIdModifyListener(EditorPresentationAspectPart.SharedSectionDialog dialog) {
        this.dialog = dialog;
    }

	public void modifyText(ModifyEvent e) {
		dialog.fCreateSectionId = dialog.fSectionIdField.getText().trim();
		dialog.validate();
	}
}
