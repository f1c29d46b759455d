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
		int end = super.insert(reference, item, document, offset, prefix);
		if (document instanceof com.ibm.team.foundation.rcp.core.text.StyledDocument && reference.getURI() != null) {
			int start = end - reference.getName().length();
			try {
				((com.ibm.team.foundation.rcp.core.text.StyledDocument) document).setReferencePosition(
						new com.ibm.team.foundation.rcp.core.text.ReferencePosition(start, end - start, reference.getURI(), false));
			} catch (org.eclipse.jface.text.BadLocationException e) {
				throw new org.eclipse.core.runtime.CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "team.platform.stubs", e.getMessage(), e)); //$NON-NLS-1$
			}
		}
		return end;
	}
}
