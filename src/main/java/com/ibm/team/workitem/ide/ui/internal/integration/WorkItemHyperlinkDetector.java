/*
 * Finds work item links under an offset. It scans only the line holding the region's offset with a
 * shared link detector, keeps the links whose span covers that offset, and wraps each one with the
 * line's start offset. It returns null rather than an empty array when nothing is found or the
 * offset is out of range.
 */
package com.ibm.team.workitem.ide.ui.internal.integration;

import com.ibm.team.foundation.common.DetectedTextLink;
import com.ibm.team.foundation.common.LinkDetector;
import com.ibm.team.foundation.common.TextLinkDetectorManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.URLHyperlinkDetector;

/**
 * Detects work item links in the line containing the given offset.
 */
public class WorkItemHyperlinkDetector extends URLHyperlinkDetector {

	/**
	 * One detector, created when the class loads, is shared by every instance and call.
	 */
	private static final LinkDetector fgDetector = TextLinkDetectorManager.getDefault().createLinkDetector();

	@SuppressWarnings({ "unchecked" })
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer,
			IRegion region, boolean canShowMultipleHyperlinks) {
		// normalize by line, since detect starts with offset 0
		IDocument document = textViewer.getDocument();
		List<WorkItemHyperLink> matches = new ArrayList<WorkItemHyperLink>();
		try {
			// Only the line holding the region's start is scanned; the region's length is not
			// used.
			int line = document.getLineOfOffset(region.getOffset());
			int start= document.getLineOffset(line);
			int length= document.getLineLength(line);
			String text = document.get(start, length);
			List<DetectedTextLink> results = fgDetector.match(text);
			for (DetectedTextLink link : results) {
				// Half-open test: a link at line start 100, offset 4, length 6 covers 104 through
				// 109, so 110 is excluded.
				if ((start + link.getOffset()) <= region.getOffset() &&
					(start + link.getOffset()+ link.getLength()) > region.getOffset()) {
					matches.add(new WorkItemHyperLink(link, start));
				}
			}
		} catch (BadLocationException ble) {
			return null;
		}
		// Null rather than an empty array when no link covers the offset.
		return matches.size() > 0 ? matches.toArray(new WorkItemHyperLink[0]) : null;
	}

}
