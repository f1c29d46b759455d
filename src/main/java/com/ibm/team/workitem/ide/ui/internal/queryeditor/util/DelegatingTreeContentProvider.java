/*
 * Adapts any JFace content provider to the tree content provider interface. The tree calls are
 * forwarded only when the delegate is a tree provider; otherwise every element counts as a leaf
 * with no parent. Top-level elements come from the delegate only if it is a structured provider,
 * and otherwise there are none. Input changes are always forwarded, while disposal is forwarded
 * only when this wrapper was told that it owns the delegate.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.util;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class DelegatingTreeContentProvider implements ITreeContentProvider {

	/**
	 * One shared empty array, returned whenever there is nothing to show, so no new array is
	 * allocated.
	 */
	private static final Object[] EMPTY = new Object[]{};
	
	private final IContentProvider fContentProvider;
  private final boolean fDisposeDelegate; 

	public DelegatingTreeContentProvider(IContentProvider pro) {
		// By default the wrapper owns the delegate and disposes it along with itself.
		this(pro, true);
	}

	public DelegatingTreeContentProvider(IContentProvider pro, boolean disposeContentProvider) {
		fContentProvider = pro;
    fDisposeDelegate = disposeContentProvider;
	}

	public Object[] getChildren(Object parentElement) {
		if (getTreeContentProvider() != null) {
			return getTreeContentProvider().getChildren(parentElement);
		}
		return EMPTY;
	}

	public Object getParent(Object element) {
		if (getTreeContentProvider() != null) {
			return getTreeContentProvider().getParent(element);
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		if (getTreeContentProvider() != null) {
			return getTreeContentProvider().hasChildren(element);
		}
		return false;
	}

	public Object[] getElements(Object inputElement) {
		if (getStructuredContentProvider() != null) {
			return getStructuredContentProvider().getElements(inputElement);
		}
		return EMPTY;
	}

	public void dispose() {
    // When the delegate is shared with another viewer, passing false here keeps it alive after
    // this wrapper is disposed.
    if (fDisposeDelegate) {
    	fContentProvider.dispose();
    }
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		fContentProvider.inputChanged(viewer, oldInput, newInput);
	}

	private ITreeContentProvider getTreeContentProvider() {
		if (fContentProvider instanceof ITreeContentProvider) {
			return (ITreeContentProvider) fContentProvider;
		}
		return null;
	}

	private IStructuredContentProvider getStructuredContentProvider() {
		if (fContentProvider instanceof IStructuredContentProvider) {
			return (IStructuredContentProvider) fContentProvider;
		}
		return null;
	}

}
