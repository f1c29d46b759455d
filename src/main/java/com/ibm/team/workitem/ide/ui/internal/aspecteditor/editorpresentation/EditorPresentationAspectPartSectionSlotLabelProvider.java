/*
 * Labels slot combo entries by passing string elements to WorkItemEditorTabs.getSlotName;
 * non-string elements get a null label.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorTabs;

import org.eclipse.jface.viewers.LabelProvider;

class EditorPresentationAspectPartSectionSlotLabelProvider extends LabelProvider {
	EditorPresentationAspectPartSectionSlotLabelProvider() {
		super();
	}

	@Override
	public String getText(Object element) {
		if (element instanceof String) {
			return WorkItemEditorTabs.getSlotName((String) element);
		}
		return null;
	}
}
