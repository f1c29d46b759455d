/*
 * Lays out a history tab by collecting, in order, the section descriptors among the tab's entries
 * and handing them to layoutInColumns with a column count of 1. Entries that are not sections are
 * skipped and do not affect the layout.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * History markup layout.
 * 
 * - The sections of the tab are laid out in a single column.
 * 
 */
public class HistoryMarkupLayout extends MarkupLayout {
	
    @Override
    public void layout(TabDescriptor descriptor, Map<String, String> headDefinitions, StringBuilder buffer, IProgressMonitor monitor) throws TeamRepositoryException {
		List<SectionDescriptor> sectionDescriptors = new ArrayList<SectionDescriptor>();
		List<AbstractPresentationDescriptor> sections = getPresentationMap().get(descriptor.getElementId());
		for (AbstractPresentationDescriptor abstractPresentationDescriptor : sections) {
			if (abstractPresentationDescriptor instanceof SectionDescriptor)
				sectionDescriptors.add((SectionDescriptor) abstractPresentationDescriptor);
		}
		
		// The false and true flags are passed through unchanged; their effect is decided by
		// layoutInColumns.
		layoutInColumns(1, headDefinitions, buffer, sectionDescriptors, false, true, monitor);
	}
}
