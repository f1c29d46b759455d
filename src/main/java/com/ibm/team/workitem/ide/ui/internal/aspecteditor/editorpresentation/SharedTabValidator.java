/*
 * Validates the new tab id in the shared-tab dialog and returns the first error found, or OK. The
 * id is checked only while sharing is locked. It must be non-empty, hold no whitespace and not
 * already be in fTabs.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class SharedTabValidator implements ProcessAttachmentIconSelectionDialog.IDialogValidator {
    private final EditorPresentationAspectPart.SharedTabDialog dialog;

    SharedTabValidator(EditorPresentationAspectPart.SharedTabDialog dialog) {
        this.dialog = dialog;
    }

	@Override
	public IStatus isValid() {
		// With sharing unlocked this returns OK whatever fCreateTabId holds.
		if (!dialog.fUnlockSharing) {
			if (dialog.fCreateTabId == null || "".equals(dialog.fCreateTabId)) { //$NON-NLS-1$
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_ID_EMPTY); //$NON-NLS-1$
			} else if (dialog.fCreateTabId.split("\\s").length > 1) { //$NON-NLS-1$
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_NO_WHITESPACES); //$NON-NLS-1$
			} else if (dialog.fTabs.contains(dialog.fCreateTabId)) {
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_SAME_TAB_ID); //$NON-NLS-1$
			}
		}
		
		return Status.OK_STATUS;
	}
}
