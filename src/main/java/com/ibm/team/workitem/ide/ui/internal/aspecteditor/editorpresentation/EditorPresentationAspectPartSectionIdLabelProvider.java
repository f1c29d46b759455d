/*
 * Labels combo entries that are strings with the string itself; any other element gets a null
 * label.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import org.eclipse.jface.viewers.LabelProvider;

class EditorPresentationAspectPartSectionIdLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof String) {
			return (String) element;
		}
		return null;
	}
}
