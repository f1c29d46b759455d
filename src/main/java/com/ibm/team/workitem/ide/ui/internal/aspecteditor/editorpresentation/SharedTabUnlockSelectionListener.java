/*
 * Unlocks sharing in the shared-tab dialog when its control is selected. It sets fUnlockSharing to
 * true, passes that flag to updateSelection, and then calls validate so earlier id errors clear.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SharedTabUnlockSelectionListener extends SelectionAdapter {
    private final EditorPresentationAspectPart.SharedTabDialog dialog;

    SharedTabUnlockSelectionListener(EditorPresentationAspectPart.SharedTabDialog dialog) {
        this.dialog = dialog;
    }

	public void widgetSelected(SelectionEvent e) {
		dialog.fUnlockSharing = true;
		dialog.updateSelection(dialog.fUnlockSharing);
		dialog.validate();
	}
}
