/*
 * Copies the slot combo's chosen value into the dialog on each selection change and reruns
 * validation. The NONE entry is stored as null, so the validator treats it as no slot and rejects
 * it for non-header sections.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class EditorPresentationAspectPartSectionSlotSelectionListener implements ISelectionChangedListener {
	final EditorPresentationAspectPart.AddEditExistingCreateNewSectionDialog dialog;
	private final DecoratedCombo slotCombo;

	EditorPresentationAspectPartSectionSlotSelectionListener(EditorPresentationAspectPart.AddEditExistingCreateNewSectionDialog dialog,
			DecoratedCombo combo) {
		this.dialog = dialog;
		slotCombo = combo;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		Object slot = slotCombo.getValue();
		if (EditorPresentationAspectPart.NONE.equals(slot)) {
			dialog.fSlot = null;
		} else {
			dialog.fSlot = (String) slot;
		}
		dialog.validate();
	}
}
