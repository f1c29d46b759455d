/*
 * Base filter that can hide a given set of elements. isExcluded compares each element with the
 * excluded ones, using the viewer's element comparer when it has one and equals otherwise.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.util;

import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.SearchableViewerFilter;

import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

public abstract class ExcludingViewerFilter extends SearchableViewerFilter {

	private Object[] fExcludedElements;

	public void setExcludedElements(Object[] excludedElements) {
		// The array is stored as given, so later changes to its contents change what is excluded.
		fExcludedElements = excludedElements; 
	}
	
	protected boolean isExcluded(Object element, Viewer viewer) {
		// With no array set, nothing is excluded.
		if(fExcludedElements != null) {
			IElementComparer comparer = null;
			if(viewer instanceof StructuredViewer) {
				// A comparer set on the viewer defines element equality there, so using it keeps
				// exclusion consistent with how the viewer matches elements.
				comparer = ((StructuredViewer)viewer).getComparer();
			}
			
			if(comparer != null) {
				for(Object toCompare : fExcludedElements) {
					if(comparer.equals(toCompare, element)) {
						return true;
					}
				}
				return false;
			} else {
				for(Object toCompare : fExcludedElements) {
					if(toCompare.equals(element)) {
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}

}
