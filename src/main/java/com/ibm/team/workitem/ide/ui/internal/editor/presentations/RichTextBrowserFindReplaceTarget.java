package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;

/**
 * Find target over the text shown in the browser of a {@link RichTextBrowserAttributePart}. The
 * browser shows the attribute read only, so nothing can be replaced. Positions are character
 * offsets in the text of the page body.
 */
public class RichTextBrowserFindReplaceTarget implements IFindReplaceTarget {

	/** Offset and length of the selection in the body text, as "offset,length". */
	private static final String SELECTION_SCRIPT = "var s = window.getSelection();" //$NON-NLS-1$
			+ "if (s.rangeCount == 0) return '0,0';" //$NON-NLS-1$
			+ "var r = s.getRangeAt(0); var pre = document.createRange();" //$NON-NLS-1$
			+ "pre.selectNodeContents(document.body); pre.setEnd(r.startContainer, r.startOffset);" //$NON-NLS-1$
			+ "return pre.toString().length + ',' + r.toString().length;"; //$NON-NLS-1$

	private final Browser fBrowser;

	public RichTextBrowserFindReplaceTarget(Browser browser) {
		fBrowser = browser;
	}

	public boolean canPerformFind() {
		return fBrowser != null && !fBrowser.isDisposed();
	}

	/**
	 * Selects the next occurrence; an offset of 0 or more starts the search at the beginning (or
	 * the end when searching backward) instead of at the current selection.
	 */
	public int findAndSelect(int widgetOffset, String findString, boolean searchForward, boolean caseSensitive, boolean wholeWord) {
		if (!canPerformFind() || findString == null || findString.length() == 0) {
			return -1;
		}
		StringBuilder script = new StringBuilder();
		if (widgetOffset >= 0) {
			script.append("var s = window.getSelection(); s.removeAllRanges(); var r = document.createRange();"); //$NON-NLS-1$
			// Collapsing to the start when searching forward, or to the end when searching
			// backward, makes window.find cover the whole body.
			script.append("r.selectNodeContents(document.body); r.collapse(").append(searchForward).append("); s.addRange(r);"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Arguments of window.find: text, case sensitive, backward, wrap around (false), whole
		// word, search in frames (false), show dialog (false).
		script.append("return window.find(").append(quote(findString)).append(',').append(caseSensitive).append(',') //$NON-NLS-1$
				.append(!searchForward).append(", false,").append(wholeWord).append(", false, false);"); //$NON-NLS-1$ //$NON-NLS-2$
		Object found = fBrowser.evaluate(script.toString());
		if (!Boolean.TRUE.equals(found)) {
			return -1;
		}
		// Reports the start offset of the match in the body text, read back from the new
		// selection.
		return getSelection().x;
	}

	public Point getSelection() {
		if (!canPerformFind()) {
			// -1 marks that there is no selection; the same value is returned when the script does
			// not give a string.
			return new Point(-1, 0);
		}
		Object result = fBrowser.evaluate(SELECTION_SCRIPT);
		if (result instanceof String) {
			String[] parts = ((String) result).split(","); //$NON-NLS-1$
			return new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
		}
		return new Point(-1, 0);
	}

	public String getSelectionText() {
		if (!canPerformFind()) {
			return ""; //$NON-NLS-1$
		}
		Object result = fBrowser.evaluate("return window.getSelection().toString();"); //$NON-NLS-1$
		return result instanceof String ? (String) result : ""; //$NON-NLS-1$
	}

	public boolean isEditable() {
		return false;
	}

	public void replaceSelection(String text) {
		// the browser shows the attribute read only
	}

	/**
	 * Makes a single-quoted script literal. Quotes and backslashes get a backslash, so it's
	 * becomes 'it\'s'. Line breaks become spaces, because a raw line break would end the literal.
	 */
	private static String quote(String text) {
		StringBuilder quoted = new StringBuilder("'"); //$NON-NLS-1$
		for (char c : text.toCharArray()) {
			if (c == '\'' || c == '\\') {
				quoted.append('\\');
			}
			if (c == '\n' || c == '\r') {
				quoted.append(' ');
			} else {
				quoted.append(c);
			}
		}
		return quoted.append('\'').toString();
	}
}
