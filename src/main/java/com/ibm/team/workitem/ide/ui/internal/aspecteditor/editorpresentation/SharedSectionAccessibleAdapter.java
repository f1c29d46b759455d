/*
 * Gives the shared-section control its screen-reader name, the localized locked-section text.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

class SharedSectionAccessibleAdapter extends AccessibleAdapter {
    private final EditorPresentationAspectPart.SharedSectionDialog dialog;

    SharedSectionAccessibleAdapter(EditorPresentationAspectPart.SharedSectionDialog dialog) {
        this.dialog = dialog;
    }

	public void getName(AccessibleEvent e) {
		// Only the control itself is named; requests for its child elements leave e.result as it
		// was.
		if (e.childID == ACC.CHILDID_SELF) {
			e.result = Messages.EditorPresentationAspectEditor_LOCKED_SECTION_ACCESSIBLE_TEXT;
		}
	}
}
