/*
 * Gives the existing-tabs control its screen-reader name. Every accessible-name request gets the
 * fixed localized EXISTING_TABS message, for the control and its children alike, because no
 * childID is checked.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

class ExistingTabsAccessibleAdapter extends AccessibleAdapter {
    private final EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog;

    ExistingTabsAccessibleAdapter(EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog) {
        this.dialog = dialog;
    }

	public void getName(AccessibleEvent e) {
		e.result = Messages.EditorPresentationAspectPart_EXISTING_TABS;
	}
}
