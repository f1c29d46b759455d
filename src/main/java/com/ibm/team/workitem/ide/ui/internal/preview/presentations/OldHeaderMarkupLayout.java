/*
 * Renders the older style of work item header as a two-row HTML table with summary, state and
 * resolution columns. The first row holds each attribute's name, and the second row holds each
 * value, both produced through fillPresentation. State and resolution use the fixed presentation
 * kinds from MarkupPresentationsManager, and the two nested parts read their display names and
 * icons from the work item's workflow. Both parts write nothing when no workflow is found.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.AttributeTypePresentationIdBindingManager;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

public class OldHeaderMarkupLayout extends MarkupLayout
{

    /**
     * Shows the item's state as the workflow names it, with the workflow's state icon when one
     * exists.
     */
    public static class FixedStateAttributeMarkupPart extends AttributeMarkupPart
    {

        @Override
        public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException
        {
            IWorkItemClient workItemClient = getWorkItemClient();
            // Uses the monitor passed in, so this lookup may reach the repository and can throw
            // TeamRepositoryException.
            IWorkflowInfo workflow = workItemClient.findWorkflowInfo(getItem(), monitor);
            
            Identifier<IState> state = getItem().getState2();
            
            // With no workflow, nothing at all is written, not even the raw state id.
            if (workflow != null)
            {
                String stateName = workflow.getStateName(state);
                // Fallback order: the workflow's name, then the state's raw string identifier,
                // then an empty string when the item has no state.
                if (stateName == null)
                {
                    if (state != null)
                    {
                        stateName = state.getStringIdentifier();
                    }
                    else
                    {
                        stateName = ""; //$NON-NLS-1$
                    }
                }

                URL url = workflow.getStateIconName(state);
                if (url != null) {
                    // The name is used both as the image's alternate text and as a visible label
                    // beside it.
                    builder.image(getLocalUrl(url), stateName);
                    builder.imageLabel(stateName);
                } else {
                    builder.plain(stateName);
                }
                
            }
        }
        
        /**
         * Turns the workflow's icon URL into an image descriptor and then into a resource URL that
         * the preview markup can reference.
         */
        private String getLocalUrl(URL url)
        {
            ImageDescriptor imageDescriptor = WorkItemUI.getImageDescriptor(url);
            URL resourceUrl = JazzResources.createURL(imageDescriptor);
            return JazzResources.getConformingURL(resourceUrl);
        }

    }
    
    /**
     * Shows the resolution only when the workflow says resolutions are visible for the item's
     * current state, for example not for a state that is still open.
     */
    public static class FixedResolutionAttributeMarkupPart extends AttributeMarkupPart
    {

        @Override
        public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException
        {
            IWorkItemClient workItemClient = getWorkItemClient();
            IWorkflowInfo workflow = workItemClient.findWorkflowInfo(getItem(), monitor);
            
            Identifier<IState> state = getItem().getState2();
            
            if (workflow != null)
            {
                boolean showResolution = workflow.getShowResoution(state);
                if (showResolution)
                {
                    Identifier <IResolution> resolution = getItem().getResolution2();

                    // Uses the same fallback order as the state part: workflow name, then raw
                    // identifier, then an empty string.
                    String resolutionName = workflow.getResolutionName(resolution);
                    if (resolutionName == null)
                    {
                        if (resolution != null)
                        {
                            resolutionName = resolution.getStringIdentifier();
                        }
                        else
                        {
                            resolutionName = ""; //$NON-NLS-1$
                        }
                    }

                    URL url = workflow.getResolutionIconName(resolution);
                    if (url != null) {
                        builder.image(getLocalUrl(url), resolutionName);
                        builder.imageLabel(resolutionName);
                    } else {
                        builder.plain(resolutionName);
                    }
                }                
            }
        }
        
        /**
         * Same conversion as in the state part; each nested class keeps its own copy.
         */
        private String getLocalUrl(URL url)
        {
            ImageDescriptor imageDescriptor = WorkItemUI.getImageDescriptor(url);
            URL resourceUrl = JazzResources.createURL(imageDescriptor);
            return JazzResources.getConformingURL(resourceUrl);
        }

    }
    
    public OldHeaderMarkupLayout()
    {
        super();
    }
        
    @Override
    public void layout(TabDescriptor descriptor, Map<String, String> headDefinitions, StringBuilder buffer, IProgressMonitor monitor) throws TeamRepositoryException
    {
        // Lists the three descriptors in column order; the value row loops over this list, so it
        // must match the order of the name cells written below.
        List<PresentationDescriptor> headerDescriptors = new ArrayList<PresentationDescriptor>();
        // The summary uses the presentation kind bound to the mediumHtml attribute type, while
        // state and resolution use the fixed kinds named in MarkupPresentationsManager.
        String kind = AttributeTypePresentationIdBindingManager.getAttributeTypePresentationId("mediumHtml"); //$NON-NLS-1$
        
        PresentationDescriptor summaryPresentation = new PresentationDescriptor(kind, kind, null, WorkItemAttributes.SUMMARY, null);
        headerDescriptors.add(summaryPresentation);
        
        kind = MarkupPresentationsManager.STATE_PRESENTATION_KIND;
        PresentationDescriptor statePresentation = new PresentationDescriptor(kind, kind, null, WorkItemAttributes.STATE, null);
        headerDescriptors.add(statePresentation);
        
        kind = MarkupPresentationsManager.RESOLUTION_PRESENTATION_KIND;

        
        PresentationDescriptor resolutionPresentation = new PresentationDescriptor(kind, kind, null, WorkItemAttributes.RESOLUTION, null);
        headerDescriptors.add(resolutionPresentation);
        
        // Counts the value cells written so far. Only the first cell has no padding style, so with
        // three columns c is 0, 1 and 2, and the second and third cells get padding-left:0px.
        int c = 0;
        
        buffer.append("<table class=\"section\">"); //$NON-NLS-1$
        
        // output column headers
        buffer.append("<tr>"); //$NON-NLS-1$
        
        buffer.append("<td class=\"sectionTitle\">"); //$NON-NLS-1$
        // A new builder is made for each cell, so each cell's markup stays separate before it is
        // appended to the buffer.
        MarkupBuilder markupBuilder = new MarkupBuilder();
        // The NAME slot gives the attribute's label for the title row, while the value row below
        // asks for the CONTENT slot.
        fillPresentation(markupBuilder, headDefinitions, getItem(), summaryPresentation, PresentationSlot.NAME, true, monitor);
        buffer.append(markupBuilder); 
        buffer.append("</td>"); //$NON-NLS-1$
        
        buffer.append("<td class=\"sectionTitle\">"); //$NON-NLS-1$
        markupBuilder = new MarkupBuilder();
        fillPresentation(markupBuilder, headDefinitions, getItem(), statePresentation, PresentationSlot.NAME, true, monitor);
        buffer.append(markupBuilder); 
        buffer.append("</td>"); //$NON-NLS-1$
        
        buffer.append("<td class=\"sectionTitle\">"); //$NON-NLS-1$
        markupBuilder = new MarkupBuilder();
        fillPresentation(markupBuilder, headDefinitions, getItem(), resolutionPresentation, PresentationSlot.NAME, true, monitor);
        buffer.append(markupBuilder); 
        buffer.append("</td>"); //$NON-NLS-1$
        
        buffer.append("</tr>"); //$NON-NLS-1$
        
        // output values
        buffer.append("<tr>"); //$NON-NLS-1$
        for (PresentationDescriptor presentation : headerDescriptors)
        {
            buffer.append("<td class=\"sectionContent\"" + (c > 0 ? "style=\"padding-left:0px;\"" : "")  + ">"); //$NON-NLS-1$
            markupBuilder = new MarkupBuilder();
            fillPresentation(markupBuilder, headDefinitions, getItem(), presentation, PresentationSlot.CONTENT, true, monitor);
            buffer.append(markupBuilder);
            buffer.append("</td>"); //$NON-NLS-1$
            c++;
        }
        buffer.append("</tr>"); //$NON-NLS-1$

        buffer.append("</table>"); //$NON-NLS-1$
    } 
}
