package com.ibm.team.workitem.ide.ui.internal.aspecteditor.templates;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Gives the shared templates of a {@link SharedTemplateManager} input; no elements for any other
 * input.
 */
public class SharedTemplateContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof SharedTemplateManager) {
			// A new array on each call. Null and any other input give an empty array.
			return ((SharedTemplateManager) inputElement).getTemplates().toArray();
		}
		return new Object[0];
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
