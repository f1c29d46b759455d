/*
 * Puts the tab dialog into create-new mode when its control is selected. It sets fCreate to true,
 * passes that flag to updateSelection, and then calls validate so the check runs against the new
 * mode.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CreateNewSelectionListener extends SelectionAdapter {
    private final EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog;

    CreateNewSelectionListener(EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog) {
        this.dialog = dialog;
    }

    public void widgetSelected(SelectionEvent e) {
		dialog.fCreate = true;
		dialog.updateSelection(dialog.fCreate);
		dialog.validate();
	}
}
