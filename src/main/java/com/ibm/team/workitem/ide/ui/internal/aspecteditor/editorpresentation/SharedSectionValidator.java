/*
 * Validates the new ids in the shared-section dialog and returns the first error found, or OK.
 * When sharing is unlocked, no check runs. Otherwise the tab id is checked first, but only when
 * fIsInShared is set, and then the section id. Each id must be non-empty, free of whitespace and
 * absent from its existing list, fTabs or fSections.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class SharedSectionValidator implements ProcessAttachmentIconSelectionDialog.IDialogValidator {
    private final EditorPresentationAspectPart.SharedSectionDialog dialog;

    SharedSectionValidator(EditorPresentationAspectPart.SharedSectionDialog dialog) {
        this.dialog = dialog;
    }

	@Override
	public IStatus isValid() {
		// With sharing unlocked no new ids are needed, so this path returns OK whatever the fields
		// hold.
		if (!dialog.fUnlockSharing) {
			// Tab errors are returned before any section error, so a dialog with both ids empty
			// shows only the tab-id message.
			if (dialog.fIsInShared) {
				if (dialog.fCreateTabId == null || "".equals(dialog.fCreateTabId)) { //$NON-NLS-1$
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_ID_EMPTY); //$NON-NLS-1$
				} else if (dialog.fCreateTabId.split("\\s").length > 1) { //$NON-NLS-1$
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_NO_WHITESPACES); //$NON-NLS-1$
				} else if (dialog.fTabs.contains(dialog.fCreateTabId)) {
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_SAME_TAB_ID); //$NON-NLS-1$
				}
			}
			
			// The section id is checked in the same order as the tab id: empty, then whitespace,
			// then duplicate.
			if (dialog.fCreateSectionId == null || "".equals(dialog.fCreateSectionId)) { //$NON-NLS-1$
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_SECTION_EMPTY); //$NON-NLS-1$
			} else if (dialog.fCreateSectionId.split("\\s").length > 1) { //$NON-NLS-1$
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_NO_WHITESPACES); //$NON-NLS-1$
			} else if (dialog.fSections.contains(dialog.fCreateSectionId)) {
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_SAME_SECTION_ID); //$NON-NLS-1$
			}
		}
		
		return Status.OK_STATUS;
	}
}
