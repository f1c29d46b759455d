/*
 * Gives the shared-tab control its screen-reader name, the localized locked-tab text.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

class SharedTabAccessibleAdapter extends AccessibleAdapter {
    private final EditorPresentationAspectPart.SharedTabDialog dialog;

    SharedTabAccessibleAdapter(EditorPresentationAspectPart.SharedTabDialog dialog) {
        this.dialog = dialog;
    }

	public void getName(AccessibleEvent e) {
		// Only the control itself is named; requests for its child elements leave e.result as it
		// was.
		if (e.childID == ACC.CHILDID_SELF) {
			e.result = Messages.EditorPresentationAspectEditor_LOCKED_TAB_ACCESSIBLE_TEXT;
		}
	}
}
