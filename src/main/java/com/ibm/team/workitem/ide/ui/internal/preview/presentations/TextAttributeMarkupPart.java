/*
 * Writes a text attribute as plain text via the value's toString. Null values write nothing, and
 * no markup or link detection is applied here.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Read-only presenter for a text attribute of a work item
 */

public class TextAttributeMarkupPart extends AttributeMarkupPart {
		
	@Override
	public void fillPartContent(MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
	
		Object attributeValue = getNonNullAttributeValue(monitor);
		
		if (attributeValue != null) {
			contentBuilder.plain(attributeValue.toString());
		}
	
	}

}
