package com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Gives the top-level literals of a {@link UIEnumeration} input; no elements for any other input.
 */
public class UIEnumerationContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof UIEnumeration) {
			// A new array each time, so later changes show only after the viewer asks again.
			return ((UIEnumeration) inputElement).getLiterals().toArray();
		}
		// Null and any other input give an empty array, never null.
		return new Object[0];
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
