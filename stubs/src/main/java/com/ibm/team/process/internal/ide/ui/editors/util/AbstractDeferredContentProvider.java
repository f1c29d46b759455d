// Stand-in for the team platform's abstract deferred content provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui.editors.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;

/**
 * A tree content provider whose children are computed (possibly from the repository) by
 * computeChildren; the stand-in computes them when the viewer first asks, not in a background job,
 * and keeps them (like the fetched children of the platform's deferred tree).
 */
public abstract class AbstractDeferredContentProvider implements org.eclipse.jface.viewers.ITreePathContentProvider {

	protected static final Object[] EMPTY = new Object[0];

	/** The children of the element. */
	protected abstract Object[] computeChildren(Object parentElement, IProgressMonitor monitor);

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	private final java.util.Map<Object, Object[]> fComputed = new java.util.HashMap<Object, Object[]>();

	public Object[] getChildren(Object parentElement) {
		return fComputed.computeIfAbsent(parentElement, parent -> computeChildren(parent, new NullProgressMonitor()));
	}

	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	public Object getParent(Object element) {
		return null;
	}

	public Object[] getChildren(TreePath parentPath) {
		return getChildren(parentPath.getLastSegment());
	}

	public boolean hasChildren(TreePath path) {
		return hasChildren(path.getLastSegment());
	}

	public TreePath[] getParents(Object element) {
		Object parent = getParent(element);
		return parent == null ? new TreePath[0] : new TreePath[] { new TreePath(new Object[] { parent }) };
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}
}
