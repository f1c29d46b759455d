/*
 * Renders a duration attribute. A Long is wrapped in a Duration and formatted with hours as the
 * largest unit, other non-null values are written as plain text, and an unspecified duration
 * writes nothing.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;

import org.eclipse.core.runtime.IProgressMonitor;

public class DurationAttributeMarkupPart extends AttributeMarkupPart {

    private final DurationFormat fFormat = new DurationFormat();

	@Override
    public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException {
		Object value = getNonNullAttributeValue(monitor);
        if (value instanceof Long) {
        	Long lValue = (Long) value;
        	fillDuration(builder, lValue);
        } else if (value != null) {
            builder.plain(value.toString());
        }
	}

	/**
	 * The upper bound is set on the shared format before each use, so no unit larger than hours
	 * appears. Subclasses call this to render other duration values.
	 */
	protected void fillDuration(MarkupBuilder builder, Long value) {
		Duration duration = new Duration(value);
		if (duration.isSpecified()) {
			fFormat.setUpperBoundOutputUnit(DurationFormat.Units.Hours);
			builder.plain(fFormat.format(duration));
		}
	}	
}
