/*
 * Writes a radio group attribute into the preview. An Identifier value goes to fillLiteral to
 * render the chosen literal, and any other non-null value is written as plain text.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.Identifier;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Read-only presenter for a radio group attribute of a work item
 */

public class RadioGroupAttributeMarkupPart extends AttributeMarkupPart { 

	/**
	 * Repository errors raised while reading the value or its literal go to handleException
	 * instead of escaping the preview.
	 */
	@Override
	public void fillPartContent(MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			internalFillPartContent(contentBuilder, monitor);
		} catch (TeamRepositoryException e) {
			handleException(contentBuilder, e);
		}
	}
	
	private void internalFillPartContent(MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
		
		Object value = getNonNullAttributeValue(monitor);
		
		if (value instanceof Identifier<?>) {
			Identifier<?> literalId = (Identifier<?>) value;
			fillLiteral(contentBuilder, literalId, monitor);
		} else if (value != null) {
			contentBuilder.plain(value.toString());
		}
	}
}
