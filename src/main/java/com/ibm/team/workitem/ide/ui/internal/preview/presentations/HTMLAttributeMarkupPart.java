/*
 * Parses a String attribute value as XML text and appends it after link detection. Values of other
 * types and null write nothing.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Attribute value that act as html input.
 */
public class HTMLAttributeMarkupPart extends AttributeMarkupPart {

	@Override
	public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException {
		Object value = getNonNullAttributeValue(monitor);		
		if (value instanceof String) {
			XMLString xml = XMLString.createFromXMLText((String) value);
			builder.append(detectLinks(xml));
		}
	}
}
