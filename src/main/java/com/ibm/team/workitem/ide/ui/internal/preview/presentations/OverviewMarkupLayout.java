/*
 * Lays out the overview tab from the section descriptors registered for that tab's element id. It
 * groups them by slot name and writes the groups in a fixed order: details, description,
 * discussion, quick info and links summary, skipping any slot that has no sections. Only these
 * five slot names are looked up, so sections grouped under any other slot are not written. Each
 * slot goes through layoutInColumns: details in two columns, the rest in one.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class OverviewMarkupLayout extends MarkupLayout
{

    private static final String DETAILS_SLOT = "details"; //$NON-NLS-1$
    private static final String DESCRIPTION_SLOT = "description"; //$NON-NLS-1$
    private static final String DISCUSSION_SLOT = "discussion"; //$NON-NLS-1$
    private static final String QUICKINFO_SLOT = "quickInfo"; //$NON-NLS-1$
    private static final String LINKSSUMMARY_SLOT = "linksSummary"; //$NON-NLS-1$
    
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void layout(TabDescriptor descriptor, Map<String, String> headDefinitions, StringBuilder buffer, IProgressMonitor monitor) throws TeamRepositoryException
    {
        // The raw cast turns the stored list into abstract descriptors, which groupBySlot then
        // splits into SectionDescriptor lists keyed by slot.
        List<AbstractPresentationDescriptor> sections = (List) getPresentationMap().get(descriptor.getElementId());

        Map<String, List<SectionDescriptor>> mapSlotToSections = groupBySlot(sections);
        
        // The order of these checks fixes the order of the slots in the output, whatever order the
        // sections were declared in.
        if (mapSlotToSections.containsKey(DETAILS_SLOT))
        {
            layoutDetails(headDefinitions, buffer, monitor, mapSlotToSections);
        }
        
        if (mapSlotToSections.containsKey(DESCRIPTION_SLOT))
        {
            layoutDescription(headDefinitions, buffer, monitor, mapSlotToSections);
        }
        if (mapSlotToSections.containsKey(DISCUSSION_SLOT))
        {
            layoutDiscussion(headDefinitions, buffer, monitor, mapSlotToSections);
        }
        
        if (mapSlotToSections.containsKey(QUICKINFO_SLOT))
        {
            layoutQuickInfo(headDefinitions, buffer, monitor, mapSlotToSections);
        }
        if (mapSlotToSections.containsKey(LINKSSUMMARY_SLOT))
        {
            layoutLinksSummary(headDefinitions, buffer, monitor, mapSlotToSections);
        }
    }

    private void layoutDetails(Map<String, String> headDefinitions, StringBuilder buffer, IProgressMonitor monitor, Map<String, List<SectionDescriptor>> mapSlotToSections) throws TeamRepositoryException
    {
        List<SectionDescriptor> detailsSections = mapSlotToSections.get(DETAILS_SLOT);
        // Two columns. The fifth argument is true unless the layout info marks a focus tooltip,
        // and it is also true when there is no info at all.
        layoutInColumns(2, headDefinitions, buffer, detailsSections, getInfo() == null || !getInfo().isFocusTooltip, true, monitor);
    }
    
    private void layoutDescription(Map<String, String> headDefinitions, StringBuilder buffer, IProgressMonitor monitor, Map<String, List<SectionDescriptor>> mapSlotToSections) throws TeamRepositoryException
    {
        List<SectionDescriptor> descriptionSections = mapSlotToSections.get(DESCRIPTION_SLOT);
        // Descriptions, quick info and links summary all use one column with both flags true.
        layoutInColumns(1, headDefinitions, buffer, descriptionSections, true, true, monitor);
    }
    
    private void layoutDiscussion(Map<String, String> headDefinitions, StringBuilder buffer, IProgressMonitor monitor, Map<String, List<SectionDescriptor>> mapSlotToSections) throws TeamRepositoryException
    {
        List<SectionDescriptor> discussionSections = mapSlotToSections.get(DISCUSSION_SLOT);
        // Discussion is the only slot that passes false as the fifth argument.
        layoutInColumns(1, headDefinitions, buffer, discussionSections, false, true, monitor);
    }
    
    private void layoutQuickInfo(Map<String, String> headDefinitions, StringBuilder buffer, IProgressMonitor monitor, Map<String, List<SectionDescriptor>> mapSlotToSections) throws TeamRepositoryException
    {
        List<SectionDescriptor> quickInfoSections = mapSlotToSections.get(QUICKINFO_SLOT);
        layoutInColumns(1, headDefinitions, buffer, quickInfoSections, true, true, monitor);
    }
    
    private void layoutLinksSummary(Map<String, String> headDefinitions, StringBuilder buffer, IProgressMonitor monitor, Map<String, List<SectionDescriptor>> mapSlotToSections) throws TeamRepositoryException
    {
        List<SectionDescriptor> linksSummarySections = mapSlotToSections.get(LINKSSUMMARY_SLOT);
        layoutInColumns(1, headDefinitions, buffer, linksSummarySections, true, true, monitor);
    }
}
