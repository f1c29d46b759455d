/*
 * Writes a tags attribute as one plain-text, comma-separated line built by SeparatedStringList
 * from the collection value. Values that are not collections, null included, write nothing.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.util.SeparatedStringList;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public class TagsAttributeMarkupPart extends AttributeMarkupPart {

	@Override
	public void fillPartContent(MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
		Object attributeValue = getNonNullAttributeValue(monitor);
		
		if (attributeValue != null && attributeValue instanceof Collection) {
			contentBuilder.plain(SeparatedStringList.toCommaSeparatedValue((Collection)attributeValue));
		}
	}
}
