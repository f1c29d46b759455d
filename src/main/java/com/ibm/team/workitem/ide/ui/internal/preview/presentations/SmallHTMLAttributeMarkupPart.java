/*
 * Renders a short HTML-valued attribute. A String value is parsed as XML text and passed through
 * detectLinks before being appended, while non-string values, null included, produce no output.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class SmallHTMLAttributeMarkupPart extends AttributeMarkupPart {

	@Override
	public void fillPartContent(MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
		Object attributeValue = getNonNullAttributeValue(monitor);
		
		if (attributeValue instanceof String) {
			XMLString xmlString = XMLString.createFromXMLText((String)attributeValue);
			contentBuilder.append(detectLinks(xmlString));
		}
	}
}
