/*
 * Renders the description as HTML, as its parent does, but writes no name label, so only the
 * content appears.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import org.eclipse.core.runtime.IProgressMonitor;

public class DescriptionAttributeMarkupPart extends HTMLAttributeMarkupPart {

	@Override
    public void fillPartName(MarkupBuilder builder, IProgressMonitor monitor) {
		// suppress the name part
	}
	
}
