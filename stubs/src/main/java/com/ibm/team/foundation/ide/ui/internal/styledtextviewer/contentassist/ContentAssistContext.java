// Stand-in for the team platform's content assist context (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist;

public class ContentAssistContext {

	// Stand-in: where content assist was asked for: the viewer and the offset in its document.
	private final org.eclipse.jface.text.ITextViewer fViewer;
	private final int fOffset;

	public ContentAssistContext(org.eclipse.jface.text.ITextViewer viewer, int offset) {
		fViewer = viewer;
		fOffset = offset;
	}

	public org.eclipse.jface.text.ITextViewer getViewer() {
		return fViewer;
	}

	public org.eclipse.jface.text.IDocument getDocument() {
		return fViewer == null ? null : fViewer.getDocument();
	}

	public int getOffset() {
		return fOffset;
	}
}
