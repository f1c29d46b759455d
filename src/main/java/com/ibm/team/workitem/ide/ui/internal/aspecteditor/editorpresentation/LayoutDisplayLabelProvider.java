/*
 * Labels viewer entries by their layout display name. String elements are passed to
 * WorkItemEditorTabs.getLayoutDisplayName, and the text it returns becomes the label.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorTabs;

import org.eclipse.jface.viewers.LabelProvider;

class LayoutDisplayLabelProvider extends LabelProvider {
    private final EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog;

    LayoutDisplayLabelProvider(EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getText(Object element) {
		if (element instanceof String) {
			return WorkItemEditorTabs.getLayoutDisplayName((String)element);
		}
		
		// Elements that are not Strings, null included, get a null label.
		return null;
	}
}
