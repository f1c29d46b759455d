// Stand-in for the team platform's default viewer comparator (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.util;

public class DefaultViewerComparator extends org.eclipse.jface.viewers.ViewerComparator {

	/** Orders the viewer's elements themselves with the comparator (elements of other types than it takes must not be in the viewer). */
	private final java.util.Comparator<Object> fComparator;

	@SuppressWarnings("unchecked")
	public DefaultViewerComparator(java.util.Comparator<?> comparator) {
		fComparator = (java.util.Comparator<Object>) comparator;
	}

	@Override
	public int compare(org.eclipse.jface.viewers.Viewer viewer, Object e1, Object e2) {
		return fComparator.compare(e1, e2);
	}
}
