/*
 * Renders an attribute whose value may be a single object or a collection, handing each element to
 * a subclass hook. Every element of a collection is followed by a line break, including the last,
 * and an empty collection renders nothing.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class CollectionAwareAttributeMarkupPart extends AttributeMarkupPart {

	private static final String LINE_SEPARATOR = "<br/>"; //$NON-NLS-1$
	
	@Override
	public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException {
		Object value = getNonNullAttributeValue(monitor);
		if (value instanceof Collection<?>) {
			Collection<?> values = (Collection<?>) value;
			for (Iterator<?> iter = values.iterator(); iter.hasNext();) {
				Object entry = iter.next();
				internalFillValueContent(entry, builder, monitor);
				builder.xml(LINE_SEPARATOR);
			}
		} else {
			internalFillValueContent(value, builder, monitor);
		}
	}

	private void internalFillValueContent(Object value, MarkupBuilder builder, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Permission and not-found errors affect only the current value, which shows a label
		// instead, and the remaining entries still render; other repository errors propagate.
		try {
			fillValueContent(value, builder, monitor);
		} catch (PermissionDeniedException e) {
			builder.plain(NO_PERMISSION);
		} catch (ItemNotFoundException e) {
			builder.plain(NOT_FOUND);
		}
	}

	protected abstract void fillValueContent(Object value, MarkupBuilder builder, IProgressMonitor monitor)
			throws TeamRepositoryException;
	
}
