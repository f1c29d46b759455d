/*
 * Copies the layout chosen in the tab dialog's combo into the dialog's fLayout and revalidates
 * after each selection change. The value is read from the combo given to the constructor rather
 * than from the event's selection.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class LayoutComboSelectionListener implements ISelectionChangedListener {
    private final EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog;
    private final DecoratedCombo layoutCombo;

    LayoutComboSelectionListener(EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog, DecoratedCombo combo) {
        this.dialog = dialog;
        this.layoutCombo = combo;
    }

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		Object layout = layoutCombo.getValue();
		// The NONE entry is stored as null, so fLayout holds either no layout or the chosen value
		// cast to String.
		if (EditorPresentationAspectPart.NONE.equals(layout)) {
			dialog.fLayout = null;
		} else {
			dialog.fLayout = (String)layout;
		}
		dialog.validate();
	}
}
