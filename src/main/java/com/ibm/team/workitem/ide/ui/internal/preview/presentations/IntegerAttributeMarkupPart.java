/*
 * Writes any non-null attribute value as plain text through toString, so 42 becomes "42". A null
 * value writes nothing.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class IntegerAttributeMarkupPart extends AttributeMarkupPart {

	@Override
    public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException {
		Object value = getNonNullAttributeValue(monitor);
        if (value != null) {
            builder.plain(value.toString());
        }
	}
}
