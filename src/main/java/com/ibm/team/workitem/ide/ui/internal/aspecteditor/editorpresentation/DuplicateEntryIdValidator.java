/*
 * Checks the id typed into the duplicate-entry dialog and returns the first error status found, or
 * OK. The id must be non-empty, must hold no whitespace and must not already be in fAllElements.
 * The message for the duplicate case is supplied by the constructor's caller.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class DuplicateEntryIdValidator implements ProcessAttachmentIconSelectionDialog.IDialogValidator {
    private final EditorPresentationAspectPart.DuplicateEntryIdSelectionDialog dialog;
    private final String idExistsMessage;

	DuplicateEntryIdValidator(EditorPresentationAspectPart.DuplicateEntryIdSelectionDialog dialog, String message) {
        this.dialog = dialog;
        this.idExistsMessage = message;
    }

	@Override
	public IStatus isValid() {
		if(dialog.fId != null && !"".equals(dialog.fId)) { //$NON-NLS-1$
			// Splitting on single whitespace characters gives more than one piece whenever
			// whitespace sits inside the id. For example, "my tab" gives two pieces and is
			// rejected, while "mytab" gives one and passes this check.
			if(dialog.fId.split("\\s").length > 1) { //$NON-NLS-1$
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_NO_WHITESPACES); //$NON-NLS-1$
			}
			// The duplicate test runs only after the whitespace test, so an id that fails both
			// shows the whitespace message.
			if(dialog.fAllElements.contains(dialog.fId)) {
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", idExistsMessage); //$NON-NLS-1$
			}
			return Status.OK_STATUS;
		}
		// Reached when fId is null or empty.
		return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_EMPTY_ID); //$NON-NLS-1$
	}
}
