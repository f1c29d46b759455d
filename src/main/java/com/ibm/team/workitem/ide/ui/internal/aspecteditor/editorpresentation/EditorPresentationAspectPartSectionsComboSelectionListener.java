/*
 * Copies the chosen existing-section entry into the dialog's section id on each selection change
 * and reruns validation. The NONE entry is stored as null, which fails the existing-section check
 * when the create flag is off.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class EditorPresentationAspectPartSectionsComboSelectionListener implements ISelectionChangedListener {
	final EditorPresentationAspectPart.AddEditExistingCreateNewSectionDialog dialog;

	EditorPresentationAspectPartSectionsComboSelectionListener(EditorPresentationAspectPart.AddEditExistingCreateNewSectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		Object section = dialog.fSectionsCombo.getValue();
		if (EditorPresentationAspectPart.NONE.equals(section)) {
			dialog.fSectionId = null;
		} else {
			dialog.fSectionId = (String) section;
		}
		dialog.validate();
	}
}
