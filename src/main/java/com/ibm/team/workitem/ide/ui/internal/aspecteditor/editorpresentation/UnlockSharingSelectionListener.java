/*
 * Unlocks sharing in the shared-section dialog when its control is selected. It sets
 * fUnlockSharing to true, passes that flag to updateSelection, and then calls validate so earlier
 * id errors clear.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnlockSharingSelectionListener extends SelectionAdapter {
    private final EditorPresentationAspectPart.SharedSectionDialog dialog;

    UnlockSharingSelectionListener(EditorPresentationAspectPart.SharedSectionDialog dialog) {
        this.dialog = dialog;
    }

	public void widgetSelected(SelectionEvent e) {
		dialog.fUnlockSharing = true;
		dialog.updateSelection(dialog.fUnlockSharing);
		dialog.validate();
	}
}
