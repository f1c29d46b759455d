/*
 * Locks sharing in the shared-section dialog when its control is selected. It sets fUnlockSharing
 * to false, passes that flag to updateSelection, and then calls validate, since locked mode needs
 * new ids.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LockSharingSelectionListener extends SelectionAdapter {
    private final EditorPresentationAspectPart.SharedSectionDialog dialog;

    LockSharingSelectionListener(EditorPresentationAspectPart.SharedSectionDialog dialog) {
        this.dialog = dialog;
    }

	public void widgetSelected(SelectionEvent e) {
		dialog.fUnlockSharing = false;
		dialog.updateSelection(dialog.fUnlockSharing);
		dialog.validate();
	}
}
