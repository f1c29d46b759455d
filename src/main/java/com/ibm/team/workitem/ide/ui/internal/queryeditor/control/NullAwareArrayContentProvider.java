package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * An {@link ArrayContentProvider} that gives no elements for a <code>null</code> input.
 */
public class NullAwareArrayContentProvider extends ArrayContentProvider {

	private static final Object[] EMPTY = new Object[0];

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement == null) {
			// A zero-length array cannot change, so one shared instance serves every null input.
			return EMPTY;
		}
		return super.getElements(inputElement);
	}
}
