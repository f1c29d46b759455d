/*
 * Lays out a tab whose sections are grouped into a left and a right slot. The tab's descriptors
 * are grouped by slot, then the left group and the right group are each written as their own
 * section table, left before right in the buffer. A slot with no sections produces no table at
 * all.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class CustomAttributesMarkupLayout extends MarkupLayout {

	private static final String LEFT_SLOT = "left"; //$NON-NLS-1$
	private static final String RIGHT_SLOT = "right"; //$NON-NLS-1$

	@Override
	public void layout(TabDescriptor descriptor, Map<String, String> headDefinitions, StringBuilder buffer,
			IProgressMonitor monitor) throws TeamRepositoryException {
		List<AbstractPresentationDescriptor> sections = getPresentationMap().get(descriptor.getElementId());
		// Slot names are the keys of this map; only the two slot constants are rendered, so
		// sections in any other slot are not shown.
		Map<String, List<SectionDescriptor>> mapSlotToSections = groupBySlot(sections);
		if (mapSlotToSections.containsKey(LEFT_SLOT)) {
			layoutLeft(headDefinitions, buffer, monitor, mapSlotToSections);
		}
		if (mapSlotToSections.containsKey(RIGHT_SLOT)) {
			layoutRight(headDefinitions, buffer, monitor, mapSlotToSections);
		}
	}

	private void layoutLeft(Map<String, String> headDefinitions, StringBuilder buffer, IProgressMonitor monitor,
			Map<String, List<SectionDescriptor>> mapSlotToSections) throws TeamRepositoryException {
		// table for description and custom attributes left
		List<SectionDescriptor> descriptionSections = mapSlotToSections.get(LEFT_SLOT);
		buffer.append("<table class=\"section\">"); //$NON-NLS-1$
		// Two columns; the first flag is true unless layout info is present and marks a focus
		// tooltip.
		super.layoutInColumns(2, headDefinitions, buffer, descriptionSections, //
				getInfo() == null || !getInfo().isFocusTooltip, //
				true, monitor);
		buffer.append("</table>"); //$NON-NLS-1$
	}

	private void layoutRight(Map<String, String> headDefinitions, StringBuilder buffer, IProgressMonitor monitor,
			Map<String, List<SectionDescriptor>> mapSlotToSections) throws TeamRepositoryException {
		// table for other info right
		List<SectionDescriptor> descriptionSections = mapSlotToSections.get(RIGHT_SLOT);
		buffer.append("<table class=\"section\">"); //$NON-NLS-1$
		// One column, with the first flag fixed to true and the second set to false where the left
		// table passes true.
		super.layoutInColumns(1, headDefinitions, buffer, descriptionSections, true, //
				false, monitor);
		buffer.append("</table>"); //$NON-NLS-1$
	}

}
