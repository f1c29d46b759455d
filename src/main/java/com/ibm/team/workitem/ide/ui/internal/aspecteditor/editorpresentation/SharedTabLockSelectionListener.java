/*
 * Locks sharing in the shared-tab dialog when its control is selected. It sets fUnlockSharing to
 * false, passes that flag to updateSelection, and then calls validate, since locked mode needs a
 * new tab id.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SharedTabLockSelectionListener extends SelectionAdapter {
    private final EditorPresentationAspectPart.SharedTabDialog dialog;

    SharedTabLockSelectionListener(EditorPresentationAspectPart.SharedTabDialog dialog) {
        this.dialog = dialog;
    }

	public void widgetSelected(SelectionEvent e) {
		dialog.fUnlockSharing = false;
		dialog.updateSelection(dialog.fUnlockSharing);
		dialog.validate();
	}
}
