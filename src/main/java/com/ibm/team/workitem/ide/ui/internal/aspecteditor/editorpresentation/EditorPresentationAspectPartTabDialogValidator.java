/*
 * Checks the tab dialog's fields in a fixed order and returns an error status for the first rule
 * that fails, or OK. Unlike the section validator, title and layout are always required. The
 * create flag then decides between validating a new id and requiring a chosen existing tab.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class EditorPresentationAspectPartTabDialogValidator implements ProcessAttachmentIconSelectionDialog.IDialogValidator {
	final EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog;

	EditorPresentationAspectPartTabDialogValidator(EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog) {
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog$IDialogValidator#isValid()
	 */
	@Override
	public IStatus isValid() {
		if (dialog.fTitle == null || "".equals(dialog.fTitle)) { //$NON-NLS-1$
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_TITLE_EMPTY); //$NON-NLS-1$
		}

		if (dialog.fLayout == null || "".equals(dialog.fLayout)) { //$NON-NLS-1$
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_LAYOUT_EMPTY); //$NON-NLS-1$
		}

		if (dialog.fCreate) {
			if (dialog.fCreateId == null || "".equals(dialog.fCreateId)) { //$NON-NLS-1$
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_ID_EMPTY); //$NON-NLS-1$
			}

			// Any whitespace inside the id splits it into more than one piece; for example "my
			// tab" gives two and is rejected.
			if (dialog.fCreateId.split("\\s").length > 1) { //$NON-NLS-1$
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_NO_WHITESPACES); //$NON-NLS-1$
			}

			// A new id equal to one already in fTabs is rejected as a duplicate.
			if (dialog.fTabs.contains(dialog.fCreateId)) {
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_SAME_TAB_ID); //$NON-NLS-1$
			}
		} else { /* not creating a new Tab, selecting a existing tab id */
			if (dialog.fTabId == null) {
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.EditorPresentationAspectPart_NO_TAB); //$NON-NLS-1$
			}
		}

		return Status.OK_STATUS;
	}
}
