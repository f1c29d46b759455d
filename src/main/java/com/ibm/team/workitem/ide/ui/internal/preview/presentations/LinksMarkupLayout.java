/*
 * Renders a tab's sections as markup by grouping them on their slot and writing only three slots,
 * attachments, subscribers and links, in that fixed order. Each slot becomes single-column section
 * tables through the inherited layoutInColumns. Sections in any other slot are grouped but never
 * written. The layout relies on init having stored the presentation map, since it looks up the
 * tab's sections there, and it appends everything to the caller's buffer.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class LinksMarkupLayout extends MarkupLayout {
	
	/**
	 * Slot names compared with each section's slot; a section joins one of these groups only when
	 * its slot equals the string exactly.
	 */
	private static final String ATTACHMENTS_SLOT = "attachments"; //$NON-NLS-1$

	private static final String SUBSCRIBERS_SLOT = "subscribers"; //$NON-NLS-1$

	private static final String LINKS_SLOT = "links"; //$NON-NLS-1$

	public LinksMarkupLayout() {
	}

	public void layout(TabDescriptor descriptor,
					   Map<String, String> headDefinitions,
					   StringBuilder buffer,
					   IProgressMonitor monitor)
		throws TeamRepositoryException {
		// The map must hold a list for the tab's element id, because groupBySlot iterates that
		// list without a null check.
		List<AbstractPresentationDescriptor> sections = getPresentationMap().get(descriptor.getElementId());
		Map<String, List<SectionDescriptor>> mapSlotToSections = groupBySlot(sections);
		// The three checks run in sequence, so the output is always attachments, then subscribers,
		// then links, whatever order the sections were declared in.
		if(mapSlotToSections.containsKey(ATTACHMENTS_SLOT)) {
			layoutAttachments(headDefinitions, buffer, monitor, mapSlotToSections);
		}
		if(mapSlotToSections.containsKey(SUBSCRIBERS_SLOT)) {
			layoutSubscribers(headDefinitions, buffer, monitor, mapSlotToSections);
		}
		if(mapSlotToSections.containsKey(LINKS_SLOT)) {
			layoutLinks(headDefinitions, buffer, monitor, mapSlotToSections);
		}
	}

	/**
	 * Attachments are the only one of the three slots laid out with wrapText false; subscribers
	 * and links pass true.
	 */
	private void layoutAttachments(Map<String, String> headDefinitions,
			StringBuilder buffer, IProgressMonitor monitor,
			Map<String, List<SectionDescriptor>> mapSlotToSections)
		throws TeamRepositoryException {
		List<SectionDescriptor> attachmentsSections = mapSlotToSections.get(ATTACHMENTS_SLOT);
		// table columns 1, no text wrapping, wrapped in a table
		layoutInColumns(1, headDefinitions, buffer, attachmentsSections, false, true, monitor);
	}

	private void layoutSubscribers(Map<String, String> headDefinitions,
			StringBuilder buffer, IProgressMonitor monitor,
			Map<String, List<SectionDescriptor>> mapSlotToSections)
		throws TeamRepositoryException {
		List<SectionDescriptor> subscribersSections = mapSlotToSections.get(SUBSCRIBERS_SLOT);
		// table columns 1, text wrapping, wrapped in a table
		layoutInColumns(1, headDefinitions, buffer, subscribersSections, true, true, monitor);
	}

	private void layoutLinks(
			Map<String, String> headDefinitions,
			StringBuilder buffer, IProgressMonitor monitor,
			Map<String, List<SectionDescriptor>> mapSlotToSections)
		throws TeamRepositoryException {
		List<SectionDescriptor> linksSections = mapSlotToSections.get(LINKS_SLOT);
		
		// table columns 1, text wrapping, wrapped in a table
		layoutInColumns(1, headDefinitions, buffer, linksSections, true, true, monitor);
	}
}
