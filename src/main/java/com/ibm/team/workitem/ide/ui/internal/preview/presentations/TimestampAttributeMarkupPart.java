/*
 * Formats timestamp attribute values for the preview with a medium date style and a short time
 * style. Other values are written via toString, and null writes nothing.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;

import org.eclipse.core.runtime.IProgressMonitor;

public class TimestampAttributeMarkupPart extends AttributeMarkupPart {
	
	/**
	 * Each part instance holds one formatter, built with the default locale when the instance is
	 * constructed.
	 */
	private final DateFormat fDateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

	@Override
	public void fillPartContent(MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
		Object attributeValue = getNonNullAttributeValue(monitor);
		
		if (attributeValue instanceof Timestamp) {
			contentBuilder.plain(fDateFormatter.format(attributeValue));
		} else if (attributeValue != null) {
			contentBuilder.plain(attributeValue.toString());
		}
	}
}
