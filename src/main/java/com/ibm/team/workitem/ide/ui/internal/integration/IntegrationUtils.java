/*
 * Static helpers that pull text out of a console view or a marker item. For a console,
 * extractContentFromConsole widens a text selection to the whole run of adjacent lines that some
 * registered line scanner recognizes. It does this with getLines and the line-clamping offset
 * helpers, and with matches, which runs a line through the scanners of
 * LineBasedSubstitutionScannerRegistry. For a marker, extractContent builds resource and location
 * lines of text.
 */
package com.ibm.team.workitem.ide.ui.internal.integration;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.ILineBasedSubstitutionScanner;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.LineBasedSubstitutionScannerRegistry;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.views.markers.MarkerItem;

public class IntegrationUtils {

	/**
	 * Returns null unless the view's console is a TextConsole; a BadLocationException is rethrown
	 * as an unchecked RuntimeException.
	 */
	public static String extractContentFromConsole(ITextSelection ts, IConsoleView cv) {
		if (cv.getConsole() instanceof TextConsole) {
			try {
				TextConsole tc = (TextConsole) cv.getConsole();
				IDocument document = tc.getDocument();
				int startOffset = ts.getOffset();
				if (matches(getLines(document, ts.getStartLine(), 1))) {
					int l;
					for (l = ts.getStartLine(); l > 0
							&& matches(getLines(document, l - 1, 1)); --l)
						;
					startOffset = getLineStartOffset(document, l);
				}
				int endOffset = ts.getOffset() + ts.getLength();
				// The same walk downward from the last selected line, stopping at the document's
				// last line.
				if (matches(getLines(document, ts.getEndLine(), 1))) {
					int l;
					for (l = ts.getEndLine(); l + 1 < document
							.getNumberOfLines()
							&& matches(getLines(document, l + 1, 1)); ++l)
						;
					endOffset = getLineEndOffset(document, l);
				}
	
				// An empty range, such as a bare caret on an unrecognized line, falls back to the
				// full lines the selection spans.
				if (startOffset == endOffset) {
					startOffset = getLineStartOffset(document, ts.getStartLine());
					endOffset = getLineEndOffset(document, ts.getEndLine());
				}
	
				return document.get(startOffset, endOffset - startOffset);
			} catch (BadLocationException x) {
				throw new RuntimeException(x);
			}
		}
		return null;
	}
	
	/**
	 * Returns lines startLine to startLine+count-1 without the last line's delimiter, because the
	 * end offset is taken from the line length. Line numbers past the end are clamped to the last
	 * line.
	 */
	public static String getLines(IDocument document, int startLine, int count) throws BadLocationException {
		int startOffset = getLineStartOffset(document, startLine);
		int endOffset = getLineEndOffset(document, startLine + count - 1);
		return document.get(startOffset, endOffset - startOffset);
	}

	public static int getLineEndOffset(IDocument document, int line)
			throws BadLocationException {
		if (line >= document.getNumberOfLines())
			line = document.getNumberOfLines() - 1;
		return getLineStartOffset(document, line)
				+ document.getLineInformation(line).getLength();
	}

	public static int getLineStartOffset(IDocument document, int line)
			throws BadLocationException {
		if (line >= document.getNumberOfLines())
			line = document.getNumberOfLines() - 1;
		return document.getLineOffset(line);
	}

	/**
	 * The scanners get both the raw lines and an escaped copy; true as soon as any scanner's
	 * substitute reports a match. The substituted text is thrown away, so only whether some
	 * scanner matched matters.
	 */
	private static boolean matches(String lines) {
		StringBuilder text = new StringBuilder(lines);

		// Escape
		replace(text, "<", "&lt;"); //$NON-NLS-1$ //$NON-NLS-2$
		replace(text, ">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$

		// Match and replace
		LineBasedSubstitutionScannerRegistry registry = LineBasedSubstitutionScannerRegistry.getDefault();
		List<ILineBasedSubstitutionScanner> fScanners = registry.getScanners();

		Iterator<ILineBasedSubstitutionScanner> i = fScanners.iterator();
		while (i.hasNext()) {
			ILineBasedSubstitutionScanner scanner = i.next();
			if (scanner.substitute(lines, text, 0))
				return true;
		}
		return false;
	}

	private static void replace(StringBuilder text, String from, String to) {
		// Search resumes at the replacement's start; the replacement contains neither bracket, so
		// the same spot is never matched twice.
		for (int i = text.indexOf(from); i != -1; i = text.indexOf(from, i)) {
			text.replace(i, i + from.length(), to);
		}
	}

	/**
	 * Null when the marker or its resource is missing, or when the resource is the workspace root.
	 * Otherwise a resource line plus, when the item has a location, a location line, each ending
	 * in a newline.
	 */
	static String extractContent(MarkerItem item) {
		StringBuilder content = new StringBuilder();
		IMarker marker = item.getMarker();
		if (marker != null && marker.getResource() != null) {
			// exclude the workspace root
			if ("/".equals(marker.getResource().getFullPath().toString())) { //$NON-NLS-1$
				return null;
			}
			content.append(
					NLS.bind(Messages.IntegrationUtils_RESOURCE,
							marker.getResource().getFullPath().toString())).append(
					"\n"); //$NON-NLS-1$
			String location = item.getLocation();
			if (location != null) {
				content.append(
						NLS.bind(Messages.IntegrationUtils_LOCATION,
								location)).append("\n"); //$NON-NLS-1$
			}
			return content.toString();
		}
		return null;
	}

}
