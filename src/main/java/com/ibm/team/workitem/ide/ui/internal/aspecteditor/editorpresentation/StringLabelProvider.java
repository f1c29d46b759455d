/*
 * Labels viewer entries with their own text. A String element is its own label, and any other
 * element gets a null label.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.jface.viewers.LabelProvider;

class StringLabelProvider extends LabelProvider {
    private final EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog;

    StringLabelProvider(EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog) {
        this.dialog = dialog;
    }

	@Override
	public String getText(Object element) {
		if (element instanceof String) {
			return (String)element;
		}
		
		return null;
	}
}
