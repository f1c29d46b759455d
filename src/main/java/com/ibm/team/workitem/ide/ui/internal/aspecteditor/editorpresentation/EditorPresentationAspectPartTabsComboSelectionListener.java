/*
 * Mirrors the tab combo's selection into the dialog's tab id on each change and reruns validation.
 * The NONE entry is stored as null, so choosing it while not creating a tab gives the no-tab
 * error.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class EditorPresentationAspectPartTabsComboSelectionListener implements ISelectionChangedListener {
	final EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog;

	EditorPresentationAspectPartTabsComboSelectionListener(EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		Object section = dialog.fTabsCombo.getValue();
		if (EditorPresentationAspectPart.NONE.equals(section)) {
			dialog.fTabId = null;
		} else {
			dialog.fTabId = (String) section;
		}
		dialog.validate();
	}
}
