// Stand-in for the team platform's styled document insertion strategy (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist;

public class StyledDocumentInsertionStrategy extends ReferenceInsertionStrategy {

	// Stand-in: inserts a reference into a styled document as a link (a reference position) over its name.
	private static final StyledDocumentInsertionStrategy INSTANCE = new StyledDocumentInsertionStrategy();

	public static StyledDocumentInsertionStrategy getInstance() {
		return INSTANCE;
	}

	@Override
	public int insert(com.ibm.team.foundation.common.URIReference reference, Object item, org.eclipse.jface.text.IDocument document, int offset, String prefix) throws org.eclipse.core.runtime.CoreException {
		if (!(document instanceof com.ibm.team.foundation.rcp.core.text.StyledDocument) || reference.getURI() == null)
			return super.insert(reference, item, document, offset, prefix);
		// the name and its link go in as one change, so that the viewer draws the link with the name
		int start = prefix == null ? offset : Math.max(0, offset - prefix.length());
		try {
			((com.ibm.team.foundation.rcp.core.text.StyledDocument) document).replaceHTML(start, offset - start, com.ibm.team.foundation.common.text.XMLString.createFromXMLText("<a href=\"" //$NON-NLS-1$
					+ com.ibm.team.foundation.common.text.XMLString.createFromPlainText(reference.getURI().toString()).getXMLText() + "\">" + com.ibm.team.foundation.common.text.XMLString.createFromPlainText(reference.getName()).getXMLText() + "</a>")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (org.eclipse.jface.text.BadLocationException e) {
			throw new org.eclipse.core.runtime.CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "team.platform.stubs", e.getMessage(), e)); //$NON-NLS-1$
		}
		return start + reference.getName().length();
	}
}
