/*
 * Writes an attribute's content as the plain toString form of its value, leaving the builder
 * untouched when the value is null; the name is written by the inherited AttributeMarkupPart.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class LongAttributeMarkupPart extends AttributeMarkupPart {
	
	@Override
	public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor)
		throws TeamRepositoryException {
		Object value = getNonNullAttributeValue(monitor);
		if(value != null) {
			builder.plain(value.toString());
		}
	}
	
}
