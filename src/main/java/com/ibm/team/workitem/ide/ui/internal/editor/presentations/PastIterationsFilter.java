package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.process.common.IIteration;

import java.util.Date;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Leaves out the iterations that ended before today; every other element passes.
 */
class PastIterationsFilter extends ViewerFilter {

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof IIteration) {
			Date end = ((IIteration) element).getEndDate();
			// Compared with the current moment, so an iteration that ended earlier today is
			// already left out. An iteration with no end date is kept.
			return end == null || !end.before(new Date());
		}
		return true;
	}
}
