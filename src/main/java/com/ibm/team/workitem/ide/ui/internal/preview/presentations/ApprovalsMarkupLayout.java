/*
 * Renders one tab of the preview by collecting the section descriptors registered under the tab's
 * element id and laying them out in a single column. Other descriptor kinds in that list are
 * ignored, and all markup goes into the shared buffer through the inherited column layout.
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

public class ApprovalsMarkupLayout extends MarkupLayout {

	@Override
	public void layout(TabDescriptor descriptor, Map<String, String> headDefinitions, StringBuilder buffer,
			IProgressMonitor monitor) throws TeamRepositoryException {
		List<SectionDescriptor> sectionDescriptors = new ArrayList<SectionDescriptor>();
		// The presentation map is keyed by element id, and its list may mix sections with other
		// descriptor kinds, so only SectionDescriptor entries are passed on.
		List<AbstractPresentationDescriptor> sections = getPresentationMap().get(descriptor.getElementId());
		for (AbstractPresentationDescriptor abstractPresentationDescriptor : sections) {
			if (abstractPresentationDescriptor instanceof SectionDescriptor) {
				sectionDescriptors.add((SectionDescriptor) abstractPresentationDescriptor);
			}
		}
		layoutInColumns(1, headDefinitions, buffer, sectionDescriptors, false, true, monitor);
	}

}
