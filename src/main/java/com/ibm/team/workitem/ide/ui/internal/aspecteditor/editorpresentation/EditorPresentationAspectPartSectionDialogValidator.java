/*
 * Checks the section dialog's current values and returns an error status for the first rule that
 * fails, or OK when all pass. Title and slot are required only when the section is not in the
 * header. The create flag then decides between checking a new id and requiring a chosen existing
 * section.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class EditorPresentationAspectPartSectionDialogValidator implements ProcessAttachmentIconSelectionDialog.IDialogValidator {
	final EditorPresentationAspectPart.AddEditExistingCreateNewSectionDialog dialog;

	EditorPresentationAspectPartSectionDialogValidator(EditorPresentationAspectPart.AddEditExistingCreateNewSectionDialog dialog) {
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog$IDialogValidator#isValid()
	 */
	@Override
	public IStatus isValid() {
		if (dialog.fTitle == null || "".equals(dialog.fTitle)) { //$NON-NLS-1$
			if (!dialog.fIsHeader) {
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_TITLE_EMPTY); //$NON-NLS-1$
			}
		}

		// A slot of "none" counts as missing, the same as null.
		if (dialog.fSlot == null || "none".equals(dialog.fSlot)) { //$NON-NLS-1$
			if (!dialog.fIsHeader) {
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_SLOT_EMPTY); //$NON-NLS-1$
			}
		}

		if (dialog.fCreate) {
			if (dialog.fCreateId == null || "".equals(dialog.fCreateId)) { //$NON-NLS-1$
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_SECTION_EMPTY); //$NON-NLS-1$
			}

			// Any whitespace inside the id splits it into more than one piece; for example "my
			// section" gives two and is rejected.
			if (dialog.fCreateId.split("\\s").length > 1) { //$NON-NLS-1$
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_NO_WHITESPACES); //$NON-NLS-1$
			}

			// A new id equal to one already in fSections is rejected as a duplicate.
			if (dialog.fSections.contains(dialog.fCreateId)) {
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_SAME_SECTION_ID); //$NON-NLS-1$
			}
		} else { /* not creating a new section, selecting an existing section id */
			if (dialog.fSectionId == null) {
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_NO_SECTION); //$NON-NLS-1$
			}
		}

		return Status.OK_STATUS;
	}
}
