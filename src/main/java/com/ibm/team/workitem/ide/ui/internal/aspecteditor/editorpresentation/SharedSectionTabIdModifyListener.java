/*
 * Keeps the shared-section dialog's new tab id in step with its text box. On each change it stores
 * the trimmed text in fCreateTabId, then calls validate.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class SharedSectionTabIdModifyListener implements ModifyListener {
    private final EditorPresentationAspectPart.SharedSectionDialog dialog;

    SharedSectionTabIdModifyListener(EditorPresentationAspectPart.SharedSectionDialog dialog) {
        this.dialog = dialog;
    }

	public void modifyText(ModifyEvent e) {
		dialog.fCreateTabId = dialog.fTabIdField.getText().trim();
		dialog.validate();
	}
}
