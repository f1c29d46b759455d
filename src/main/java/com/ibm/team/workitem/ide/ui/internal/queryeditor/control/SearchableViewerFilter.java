package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Base of the filters of a {@link StructuredViewerControl} that take part in its quick search.
 * The typed text is kept as a regular expression in {@link #fSearchString}: case is ignored,
 * <code>*</code> stands for any text and <code>?</code> for one character, and the text may
 * appear anywhere in an element's label.
 */
public abstract class SearchableViewerFilter extends ViewerFilter implements ISearchableViewerFilter {

	/** The quick-search text as a regular expression, or <code>null</code> when there is none. */
	protected String fSearchString;

	public void notifyQuicksearched(String text) {
		// (?i) ignores case and (?s) lets "." cross line breaks. The outer ".*" allow a match
		// anywhere, because String.matches must cover the whole label. For example, "a*b?" becomes
		// "(?is).*\Qa\E.*\Qb\E..*".
		StringBuilder regex = new StringBuilder("(?is).*"); //$NON-NLS-1$
		StringBuilder literal = new StringBuilder();
		// The text must not be null. An empty text would yield "(?is).*.*", which matches every
		// label.
		for (char c : text.toCharArray()) {
			if (c == '*' || c == '?') {
				if (literal.length() > 0) {
					// Literal runs are quoted so characters such as "." or "(" match only
					// themselves.
					regex.append(Pattern.quote(literal.toString()));
					literal.setLength(0);
				}
				regex.append(c == '*' ? ".*" : "."); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				literal.append(c);
			}
		}
		if (literal.length() > 0) {
			regex.append(Pattern.quote(literal.toString()));
		}
		fSearchString = regex.append(".*").toString(); //$NON-NLS-1$
	}

	public void notifyQuicksearchCanceled() {
		fSearchString = null;
	}

	/**
	 * @return <code>true</code> if there is no quick-search text or the element's label, as the
	 *         viewer's label provider gives it, matches it
	 */
	protected boolean matchesByName(Viewer viewer, Object element) {
		if (fSearchString == null || fSearchString.length() == 0) {
			return true;
		}
		String label = null;
		if (viewer instanceof StructuredViewer) {
			IBaseLabelProvider labelProvider = ((StructuredViewer) viewer).getLabelProvider();
			if (labelProvider instanceof ILabelProvider) {
				label = ((ILabelProvider) labelProvider).getText(element);
			}
		}
		if (label == null) {
			// Falls back to toString, or to "null" for a null element.
			label = String.valueOf(element);
		}
		// The pattern is compiled again on each call.
		return label.matches(fSearchString);
	}

	/**
	 * @return <code>true</code> if a descendant of the element, as the viewer's tree content
	 *         provider gives them, matches the quick-search text
	 */
	protected boolean matchesByChildren(Viewer viewer, Object parentElement, Object element) {
		// Without search text this returns false, whereas matchesByName returns true in that case.
		if (fSearchString == null || fSearchString.length() == 0 || !(viewer instanceof StructuredViewer)) {
			return false;
		}
		IContentProvider contentProvider = ((StructuredViewer) viewer).getContentProvider();
		if (!(contentProvider instanceof ITreeContentProvider)) {
			return false;
		}
		Object[] children = ((ITreeContentProvider) contentProvider).getChildren(element);
		if (children != null) {
			for (Object child : children) {
				// Searches the whole subtree depth-first and stops at the first match. A content
				// provider whose children lead back to an ancestor would never finish.
				if (matchesByName(viewer, child) || matchesByChildren(viewer, element, child)) {
					return true;
				}
			}
		}
		return false;
	}
}
