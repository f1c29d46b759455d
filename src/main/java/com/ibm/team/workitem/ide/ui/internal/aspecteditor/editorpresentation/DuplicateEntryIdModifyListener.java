/*
 * Keeps the duplicate-entry dialog's id in step with its text box. On each text change it stores
 * the trimmed field text in fId, then calls validate so the entry is rechecked at once.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class DuplicateEntryIdModifyListener implements ModifyListener {
    private final EditorPresentationAspectPart.DuplicateEntryIdSelectionDialog dialog;

    DuplicateEntryIdModifyListener(EditorPresentationAspectPart.DuplicateEntryIdSelectionDialog dialog) {
        this.dialog = dialog;
    }

	public void modifyText(ModifyEvent e) {
		dialog.fId = dialog.fIdField.getText().trim();
		dialog.validate();
	}
}
