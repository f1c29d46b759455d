// Stand-in for the team platform's reference insertion strategy (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist;

public class ReferenceInsertionStrategy {

	// Stand-in: how a reference (to a work item, a user, ...) goes into a document.

	/**
	 * Replaces the prefix before the offset with the reference.
	 * @return the offset after the inserted text
	 */
	public int insert(com.ibm.team.foundation.common.URIReference reference, Object item, org.eclipse.jface.text.IDocument document, int offset, String prefix) throws org.eclipse.core.runtime.CoreException {
		int start = prefix == null ? offset : Math.max(0, offset - prefix.length());
		String text = reference.getName();
		try {
			document.replace(start, offset - start, text);
		} catch (org.eclipse.jface.text.BadLocationException e) {
			throw new org.eclipse.core.runtime.CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "team.platform.stubs", e.getMessage(), e)); //$NON-NLS-1$
		}
		return start + text.length();
	}
}
