/*
 * Renders one work item as HTML for a preview host, choosing the shape from the
 * IDomainAdapter.Info flags: a compact hover card, a bare anchor for embedding, or a full report
 * with state, attributes, approvals, description and comments. A single comment can also be
 * rendered on its own through generateComment. Both public entry points build markup in a
 * MarkupBuilder, copy it into the caller's StringBuffer, and then register one shared stylesheet
 * in the head-definitions map. Data comes from the client libraries of the work item's origin
 * repository. Text fields are sanitized, link-decorated by a LinkDetector, and then passed through
 * the registered line scanners, which turn one match per line into an anchor. In the full report,
 * long comments are clipped, and their complete markup is placed in a per-work-item JavaScript
 * array that a "more" link reads to expand the cell in place.
 */
package com.ibm.team.workitem.ide.ui.internal.preview;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.foundation.common.DetectedTextLink;
import com.ibm.team.foundation.common.LinkDetector;
import com.ibm.team.foundation.common.TextLinkDetectorManager;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.MultiHyperlinkHandler;
import com.ibm.team.foundation.rcp.core.text.ReferencePosition;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkflowUtilities;
import com.ibm.team.workitem.common.internal.linkdetection.SimpleWorkItemLinkDetectorContextProvider;
import com.ibm.team.workitem.common.internal.model.DefaultModel;
import com.ibm.team.workitem.common.internal.util.ImageURLPool;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.ILineBasedSubstitutionScanner;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.LineBasedSubstitutionScannerRegistry;
import com.ibm.team.workitem.ide.ui.internal.preview.presentations.MarkupBuilder;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;

/**
 * Holds a single work item for its whole life. generateHTML replaces that field with the fully
 * resolved item, so any later call on the same instance renders from the resolved copy.
 */
public class WorkItemHTMLGenerator extends HTMLGenerator {
    
    /**
     * Key under which generateHead stores the stylesheet in the head-definitions map; its presence
     * is what makes the stylesheet be added only once per map.
     */
    private static final String GENERAL_CSS = "GENERAL_WORKITEM_CSS"; //$NON-NLS-1$
    /**
     * Fallback text used wherever a value is missing: owner, category, type, creation date,
     * approval name, contributor, and the empty assignment line of the hover card.
     */
    private static final String UNASSIGNED = Messages.WorkItemHTMLGenerator_UNASSIGNED;
    
    /**
     * Cap on listed comments that generateHTML applies when info.isHoverTooltip is set; otherwise
     * every comment is listed.
     */
    private static final int MAX_COMMENTS_IN_HOVER_TOOLTIP = 3;

    /**
     * Clipping threshold for comments when info.isHoverTooltip is set. It is also the length
     * handed to MarkupUtil.trim for every clipped comment, whichever threshold caused the clip.
     */
    private static final int MAX_COMMENT_LENGTH_IN_HOVER_TOOLTIP = 200;
   
    /**
     * Clipping threshold for comments in the full report. It is compared against the formatted
     * markup, tags included, so a comment with little visible text but many tags can still be
     * clipped.
     */
    private static final int MAX_COMMENT_LENGTH = 500;

    /**
     * Hover-card description limit. The plain-text length is checked against it, but the cut
     * itself is applied to the XML text through MarkupUtil.trim.
     */
    private static final int MAX_DESCRIPTION_LENGTH = 400;

    /**
     * Medium date style, used alone for attribute dates and paired with the short time formatter
     * for comment timestamps in formatDate.
     */
    private DateFormat fDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private DateFormat fTimeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
    
    /**
     * The default work-item profile extended with the target property, which supplies the
     * planned-for iteration read through getTarget.
     */
    static final ItemProfile<IWorkItem> REQUIRED_PROFILE = IWorkItem.DEFAULT_PROFILE.createExtension(Arrays.asList(new String[] { IWorkItem.TARGET_PROPERTY }));

    /**
     * The item being rendered; it may start as a partially loaded item and is overwritten with the
     * full-profile copy in generateHTML.
     */
    private IWorkItem fWorkItem;
    
    /**
     * Stores the item unchanged. All repository resolution is deferred until a generate call.
     */
    public WorkItemHTMLGenerator(IWorkItem workItem) {
        fWorkItem = workItem;
    }
    
    protected void createControl(HTMLGenerator.Composite composite) {
    }
    
    /**
     * Renders into a fresh MarkupBuilder and appends it to the caller's buffer only after the
     * private generate returns. A TeamRepositoryException therefore leaves the buffer without any
     * partial markup. The stylesheet is still registered afterwards, because generateHead runs
     * outside the try.
     */
    @Override
    public void generate(HashMap headDefinitions, StringBuffer buffer, IDomainAdapter.Info info) {
        try {
            MarkupBuilder builder = new MarkupBuilder();
            // Passes a null monitor, so every repository call below runs without progress
            // reporting or cancellation.
            generate(headDefinitions, builder, info, null);
            buffer.append(builder);
        } catch (TeamRepositoryException e) {
            // bad things happened
        }
        // Runs on both success and failure, so the head always carries the CSS classes that the
        // markup refers to.
        generateHead(headDefinitions);
    }
    
    /**
     * Same pattern as generate: the single comment is built separately and appended only on
     * success, then the stylesheet is ensured in the head map.
     */
    public void generateComment(HashMap headDefinitions, StringBuffer buffer, IComment comment, IDomainAdapter.Info info) {
        try {
            MarkupBuilder builder = new MarkupBuilder();
            generateComment(headDefinitions, builder, comment, info, null);
            buffer.append(builder);
        } catch (TeamRepositoryException e) {
            // bad things happened
        }
        generateHead(headDefinitions);
    }
    
    /**
     * Idempotent per map: the first call stores one complete style element under GENERAL_CSS, and
     * later calls return at once. That lets several previews share one head without duplicate
     * rules.
     */
    protected void generateHead(HashMap map) {
        if (map.containsKey(GENERAL_CSS)) {
            return;
        }
        StringBuffer css = new StringBuffer();
        css.append("<style type=\"text/css\">"); //$NON-NLS-1$
        css.append("body { overflow: auto; margin: 0; }\n"); //$NON-NLS-1$
        
        // The global and table font declarations come from MarkupUtil, so the preview follows the
        // fonts that MarkupUtil reports rather than fixed values.
        css.append(".{ ").append(MarkupUtil.getGlobalFont()).append(" }"); //$NON-NLS-1$ //$NON-NLS-2$

        css.append("table{ ").append(MarkupUtil.getFont()).append(" }"); //$NON-NLS-1$ //$NON-NLS-2$
        css.append("a:link { color:#000000; text-decoration: none; }"); //$NON-NLS-1$
        css.append("a:visited { color:#000000; text-decoration: none; }"); //$NON-NLS-1$
        css.append("a:hover { text-decoration: underline; }"); //$NON-NLS-1$

        // These class names are the ones emitted by appendSectionTitle, appendSectionContent,
        // appendAttributeValuePair, the comment rows and the approval rows; renaming one here
        // requires renaming it there too.
        css.append("td.sectionTitle { padding-top:5px;font-weight:bold;padding-right:10px;vertical-align:top; }"); //$NON-NLS-1$
        css.append("td.sectionContent { padding-left:5px;padding-right:10px;vertical-align:top;}"); //$NON-NLS-1$
        
        css.append("td.sectionColumn {padding-right:15px;vertical-align:top;}"); //$NON-NLS-1$
        css.append("td.commentTitle {padding-left:5px;padding-top:2px;vertical-align:top;}"); //$NON-NLS-1$
        css.append("td.commentContent {padding-left:15px;padding-bottom:5px;padding-top:2px;vertical-align:top;}"); //$NON-NLS-1$
        css.append("td.approvalTitle {padding-top:5px;font-weight:bold;padding-right:10px;vertical-align:top; }"); //$NON-NLS-1$
        css.append("td.approvalColumn {padding-top:5px;vertical-align:top; }"); //$NON-NLS-1$
        css.append("td.approvalImage {padding-left:5px;vertical-align:top;}"); //$NON-NLS-1$
        css.append("td.approvalContent {vertical-align:top;}"); //$NON-NLS-1$
        css.append("td.approverName {vertical-align:top; padding-left: 20px;}"); //$NON-NLS-1$
        css.append("span.imageLabel {padding-left:3px;vertical-align:top;}"); //$NON-NLS-1$
        // Images from rich-text content are limited to the cell width. Images that carry an alt
        // attribute, such as the icons written by appendImage, get a fitted width and a shadow.
        css.append("img { margin-top: 5px; max-width: 100%; display: flex; } \n"); //$NON-NLS-1$
        css.append("img[alt] { width: fit-content; box-shadow: 3px 0px 3px 0px lightgrey; } \n"); //$NON-NLS-1$
        // Tables nested inside a cell, which come from rich-text descriptions and comments, get
        // gray cell borders and horizontal scrolling instead of widening the preview.
        css.append("td table { border-collapse: collapse; max-width: 100%; display: block; overflow-x: auto; border: none; }"); //$NON-NLS-1$
        css.append("td th { padding: 5px; font-weight: bold; border: 1px solid gray; word-break: normal; text-align: center; }"); //$NON-NLS-1$
        css.append("td td { border: 1px solid gray; padding: 5px; word-break: normal; }"); //$NON-NLS-1$
        css.append("</style>"); //$NON-NLS-1$
        
        map.put(GENERAL_CSS, css.toString());
    }

    /**
     * Dispatches on the info flags in priority order: hover tooltip first, then embeddable, else
     * the full report. Every branch writes into the same buffer, and any TeamRepositoryException
     * propagates to the public caller.
     */
    private void generate(HashMap headDefinitions, MarkupBuilder buffer, IDomainAdapter.Info info, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository origin = (ITeamRepository) fWorkItem.getOrigin();
        // Hover card: the description is prepared first, then either the rich header with icon,
        // assignment and description, or a plain summary-and-description table when canShowType
        // fails.
        if (info.isHoverTooltip) {
           // The sanitize mode depends only on whether "html" is one of the extended rich-text
           // types, not on the work item.
           boolean isHtmlRichText = AttributeTypes.EXTENDED_RICH_TEXT_TYPES.contains("html"); //$NON-NLS-1$
           XMLString htmlDescription = Utils.sanitize(fWorkItem.getHTMLDescription(), isHtmlRichText);
           String description;
           // Example: a description with 450 visible characters exceeds 400, so its XML text goes
           // through MarkupUtil.trim with 400. One with 300 visible characters is used whole,
           // however long its markup.
           if (htmlDescription.getPlainText().length()> MAX_DESCRIPTION_LENGTH) {
               description = MarkupUtil.trim(htmlDescription.getXMLText(), MAX_DESCRIPTION_LENGTH);
           } else {
               description = htmlDescription.getXMLText();
           }
           
            // The rich header needs the project area, id and type to be loaded, because it
            // resolves the work item type in the project area to choose an icon.
            if (canShowType()){
                IWorkItemClient workItemService = (IWorkItemClient) origin.getClientLibrary(IWorkItemClient.class);
                IAuditableClient auditableClient = (IAuditableClient) origin.getClientLibrary(IAuditableClient.class);
                IProjectArea projectArea = (IProjectArea) auditableClient.resolveAuditable(
                        fWorkItem.getProjectArea(), ItemProfile.PROJECT_AREA_DEFAULT, monitor);
                String workItemType = fWorkItem.getWorkItemType();
                // A null type, for example an identifier unknown in the project area, skips all
                // icon logic and ends in the generic icon below.
                IWorkItemType type = workItemService.findWorkItemType(projectArea, workItemType, null);
                boolean isClosed = false;
                boolean isPending = false;
                boolean dimWithCSS = false;
                String id = String.valueOf(fWorkItem.getId());

                // assume we don't have an icon, and use the primary icon for the WorkItem as the fallback
                String typeIcon = null;
                String typeOverlay = null;

                if (type != null) {
                    try {

                        // Closed or pending status is computed only when both workflow and state
                        // are loaded, and only from already cached workflow info. If the info is
                        // not cached, no fetch is made and the item is drawn as neither closed nor
                        // pending.
                        if (fWorkItem.isPropertySet(IWorkItem.WORKFLOW_SURROGATE_PROPERTY) &&
                            fWorkItem.isPropertySet(IWorkItem.STATE_PROPERTY)) {

                            IWorkflowInfo wfi = WorkflowUtilities.findCachedWorkflowInfo(fWorkItem);

                            if (wfi != null) {

                                int stateGroup = wfi.getStateGroup(fWorkItem.getState2());

                                // state group 2: closed, 4: in progress
                                isClosed = stateGroup == 2;
                                isPending = stateGroup == 4;
                            }
                        }

                        // check for type icon
                        if (type.getIconURL() != null) {

                            // if the WorkItem is complete, use the dimmed icon if it exists, and dim it
                            // with CSS if there is none.
                            if (isClosed) {
                                // A closed item prefers the type's dimmed icon. When none exists,
                                // it falls back to the normal icon and sets dimWithCSS so the img
                                // gets 30% opacity instead.
                                typeIcon = JazzResources.createImageDataURL(type.getDimmedIconURL() != null
                                                                            ? type.getDimmedIconURL() 
                                                                            : type.getIconURL());
                                
                                // Read again rather than carried over from the ternary above; true
                                // exactly when the normal icon was used for a closed item.
                                dimWithCSS = type.getDimmedIconURL() == null;
                            } else {
                                typeIcon = JazzResources.createImageDataURL(type.getIconURL());
                            }
                        }
                        
                        if (isClosed) {
                            // The overlay is independent of the type icon: a closed or in-progress
                            // item gets its overlay even when the type has no icon of its own.
                            typeOverlay = JazzResources.createImageDataURL(
                                ImageURLPool.WORKITEM_COMPLETE_OVR).toString();
                            
                        } else if (isPending) {
                            typeOverlay = JazzResources.createImageDataURL(
                                ImageURLPool.WORKITEM_IN_PROGRESS_OVR).toString();
                        }
                    } catch (FileNotFoundException e) {
                        // Ignored
                    } catch (IOException e) {
                        // Ignored
                    }
                }

                // if we have no icon at this point, use the primary WorkItem icon
                if (typeIcon == null) {
                    // Reached when the type is null, has no icon URL, or reading an image failed
                    // with an IOException. Unlike the data URLs above, this is a plain resource
                    // URL. dimWithCSS follows isClosed so a closed item's generic icon is still
                    // faded.
                    typeIcon = JazzResources.createURL(ImagePool.WORKITEM_TITLE).toString();
                    dimWithCSS = isClosed;
                }
                
                // Built apart from the main buffer so it can be left out entirely. It stays empty
                // for closed items and whenever owner, priority or target is not loaded, and the
                // table at the end is then skipped.
                MarkupBuilder assignmentBuilder = new MarkupBuilder();
                if (!isClosed && canShowAssignment()) {
                    String owner = null;
                    IContributorHandle ownerHandle = fWorkItem.getOwner();
                    // A handle carrying the null-contributor item id counts as no owner, the same
                    // as a null handle.
                    if (ownerHandle != null && !DefaultModel.NULL_CONTRIBUTOR_ITEM_ID.equals(ownerHandle.getItemId())) {
                        IContributor resolvedOwner = (IContributor) auditableClient.resolveAuditable(
                                ownerHandle, ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
                        owner = resolvedOwner.getName();
                    }
                    String plannedFor = null;
                    IIterationHandle iterationHandle = fWorkItem.getTarget();
                    if (iterationHandle != null) {
                        IIteration iteration = (IIteration) auditableClient.resolveAuditable(
                                iterationHandle, ItemProfile.ITERATION_DEFAULT, monitor);
                        plannedFor = iteration.getLabel();
                    }
                    String priority = null;
                    Identifier<IPriority> priorityId = fWorkItem.getPriority();
                    // The priority text is the literal's name, or the raw identifier when no
                    // literal matches. If the enumeration cannot be resolved, priority stays null
                    // and is simply not mentioned.
                    if (priorityId != null) {
                        IEnumeration enumeration = workItemService.resolveEnumeration(workItemService.findAttribute(projectArea, IWorkItem.PRIORITY_PROPERTY, monitor), monitor);
                        if (enumeration != null) {
                            ILiteral priorityLiteral = enumeration.findEnumerationLiteral(priorityId);
                            if (priorityLiteral != null)
                                priority = priorityLiteral.getName();
                            else
                                priority = priorityId.getStringIdentifier();
                        }
                    }
                    
                    assignmentBuilder.xml("<b>").plain(Messages.WorkItemHTMLGenerator_ASSIGNMENT_LABEL).xml("</b>"); //$NON-NLS-1$ //$NON-NLS-2$
                    // Every combination of the three values reaches exactly one branch. Without
                    // owner and target the line reads UNASSIGNED, even when a priority exists.
                    // Example: owner set, target null, priority set falls through the first four
                    // tests and the owner-and-planned test to the owner-and-priority message.
                    // Owner and target without priority reach the _6 message, because the
                    // all-three case was taken earlier.
                    if (owner == null && plannedFor == null) {
                        assignmentBuilder.plain(UNASSIGNED);
                    }
                    else if (owner != null && plannedFor != null && priority != null) {
                        assignmentBuilder.plain(NLS.bind(Messages.WorkItemHTMLGenerator_OWNER_PLANNED_PRIORITY_1, owner, new Object[] { plannedFor, priority }));
                    } 
                    else if (owner != null && plannedFor == null && priority == null) {
                        assignmentBuilder.plain(NLS.bind(Messages.WorkItemHTMLGenerator_OWNER_PLANNED_PRIORITY_3, owner));
                    }
                    else if (owner == null && plannedFor != null && priority == null) {
                        assignmentBuilder.plain(NLS.bind(Messages.WorkItemHTMLGenerator_OWNER_PLANNED_PRIORITY_4, plannedFor));
                    }
                    else if (owner != null && plannedFor != null) {
                        assignmentBuilder.plain(NLS.bind(Messages.WorkItemHTMLGenerator_OWNER_PLANNED_PRIORITY_6, owner, new Object[] { plannedFor }));
                    }
                    else if (plannedFor != null && priority != null) {
                        assignmentBuilder.plain(NLS.bind(Messages.WorkItemHTMLGenerator_OWNER_PLANNED_PRIORITY_7, plannedFor, new Object[] { priority }));
                    }
                    else if (owner != null && priority != null) {
                        assignmentBuilder.plain(NLS.bind(Messages.WorkItemHTMLGenerator_OWNER_PLANNED_PRIORITY_8, owner, new Object[] { priority }));
                    }
                }
                
                // Header row: the type icon, an optional overlay placed absolutely over it, then
                // the id and the summary in one label span.
                buffer.xml("<table style=\"margin-bottom: 0;\">"); //$NON-NLS-1$
                buffer.xml("<tr><td>"); //$NON-NLS-1$
                if (dimWithCSS) {
                    buffer.xml("<img style=\"opacity: 0.3;\" src=\"").plain(typeIcon).xml("\" />");; //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    buffer.xml("<img src=\"").plain(typeIcon).xml("\" />");; //$NON-NLS-1$ //$NON-NLS-2$
                }

                if (typeOverlay != null) {
                    buffer.xml("<img src=\"").plain(typeOverlay).xml("\" style=\"position: absolute; left: 4px; top: 12px;\" />");
                }
                
                buffer.xml("<span style=\"padding-left:3px;vertical-align:top;\">"); //$NON-NLS-1$
                // A closed item shows its id struck through followed by ": ". Otherwise the id
                // goes through the DEFECT_ID message.
                if (isClosed) {
                    buffer.xml("<span style=\"vertical-align:top;text-decoration: line-through;\">").plain(id).xml("</span>: ");
                } else {
                    buffer.plain(NLS.bind(Messages.WorkItemHTMLGenerator_DEFECT_ID, id));
                }
                // The summary is appended as sanitized XMLString content, so its markup is kept
                // rather than escaped as plain text.
                buffer.append(Utils.sanitize(fWorkItem.getHTMLSummary())); 
                buffer.xml("</span>"); //$NON-NLS-1$
                buffer.xml("</td></tr>"); //$NON-NLS-1$
                buffer.xml("</table>"); //$NON-NLS-1$
                // Only non-empty when the assignment conditions above held, so closed items and
                // partially loaded ones get no assignment row.
                if (assignmentBuilder.length() > 0){
                    buffer.xml("<table style=\"margin-bottom: 0;\">"); //$NON-NLS-1$
                    buffer.xml("<tr><td>"); //$NON-NLS-1$
                    buffer.append(assignmentBuilder.getXMLString());
                    buffer.xml("</td></tr>"); //$NON-NLS-1$
                    buffer.xml("</table>"); //$NON-NLS-1$
                }
                // The description row is omitted when the prepared description text is empty.
                if (description.length() > 0) {
                    buffer.xml("<table>"); //$NON-NLS-1$
                    buffer.xml("<tr><td><b>").plain(NLS.bind(Messages.WorkItemHTMLGenerator_ATTRIBUTE_COLON, Messages.WorkItemHTMLGenerator_DESCRIPTION)).xml("</b>").xml(description).xml("</td></tr>"); //$NON-NLS-1$
                    buffer.xml("</table>"); //$NON-NLS-1$
                }
            }
            else {
                // Fallback card when the type cannot be shown: a bold summary row with a spacer
                // row, then the same optional description row as above.
                buffer.xml("<table style=\"margin-bottom: 0;\">"); //$NON-NLS-1$
                buffer.xml("<tr><td><b>").plain(NLS.bind(Messages.WorkItemHTMLGenerator_ATTRIBUTE_COLON, Messages.WorkItemHTMLGenerator_SUMMARY)).xml("</b>").append(Utils.sanitize(fWorkItem.getHTMLSummary())).xml("</td></tr>"); //$NON-NLS-1$
                buffer.xml("<tr><td height='2'></td></tr>"); //$NON-NLS-1$
                buffer.xml("</table>"); //$NON-NLS-1$
                
                if (description.length() > 0) {
                    buffer.xml("<table>"); //$NON-NLS-1$
                    buffer.xml("<tr><td><b>").plain(NLS.bind(Messages.WorkItemHTMLGenerator_ATTRIBUTE_COLON, Messages.WorkItemHTMLGenerator_DESCRIPTION)).xml("</b>").xml(description).xml("</td></tr>"); //$NON-NLS-1$
                    buffer.xml("</table>"); //$NON-NLS-1$
                }
            }
       } else if (info.isEmbeddeble) {
            // Embeddable mode writes only an anchor from the item's absolute repository URI to its
            // display text; if no absolute URI results, nothing is written.
            Location location = Location.itemLocation(fWorkItem, origin.getRepositoryURI(), null, null);
            URI uri = location.toAbsoluteUri();
            if (uri != null) {
                buffer.xml("<a href=\""); //$NON-NLS-1$
                buffer.plain(uri.toString());
                buffer.xml("\">"); //$NON-NLS-1$
                buffer.plain(WorkItemTextUtilities.getWorkItemText(fWorkItem));
                buffer.xml("</a>"); //$NON-NLS-1$
            }
        } else {
        	 
        	// The detector is created per full report and disposed in the finally block even when
        	// generateHTML throws. Its context holds the work item's absolute URI and project
        	// area.
        	LinkDetector linkDetector = TextLinkDetectorManager.getDefault().createLinkDetector(false);
        	
        	try {
        	ITeamRepository teamRepository = (ITeamRepository) fWorkItem.getOrigin();
            URI baseURI = Location.itemLocation(fWorkItem, teamRepository.getRepositoryURI()).toAbsoluteUri();
            linkDetector.setContext(new SimpleWorkItemLinkDetectorContextProvider(baseURI, fWorkItem.getProjectArea()));

            generateHTML(headDefinitions, buffer, info, linkDetector, monitor);
        	} finally {
        		linkDetector.dispose();
        	}
        }
    }

    /**
     * True only when project area, id and type are all loaded and the type identifier is non-null;
     * the hover branch uses it to choose the rich header.
     */
    private boolean canShowType()
    {
        if  (fWorkItem.isPropertySet(IWorkItem.PROJECT_AREA_PROPERTY) &&
             fWorkItem.isPropertySet(IWorkItem.ID_PROPERTY) &&
             fWorkItem.isPropertySet(IWorkItem.TYPE_PROPERTY) &&
             fWorkItem.getWorkItemType() != null){
            return true;
        }
        return false;
    }
    
    /**
     * Requires all three properties to be loaded; it checks whether they are set, not whether
     * their values are non-null.
     */
    private boolean canShowAssignment()
    {
        if  (fWorkItem.isPropertySet(IWorkItem.OWNER_PROPERTY) &&
             fWorkItem.isPropertySet(IWorkItem.PRIORITY_PROPERTY) &&
             fWorkItem.isPropertySet(IWorkItem.TARGET_PROPERTY)){
            return true;
        }
        return false;
    }
    /**
     * Full report. It first resolves the item to its full profile and every referenced item, then
     * writes, in order: the state/resolution/summary header, the creation and assignment columns,
     * approvals, description and comments. Last, it optionally registers the expand script in the
     * head map.
     */
    private void generateHTML(HashMap headDefinitions, MarkupBuilder buffer, IDomainAdapter.Info info, LinkDetector linkDetector, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository origin = (ITeamRepository) fWorkItem.getOrigin();
        IAuditableClient auditableClient = (IAuditableClient) origin.getClientLibrary(IAuditableClient.class);
        IWorkItemClient workItemService = (IWorkItemClient) origin.getClientLibrary(IWorkItemClient.class);
        
        // Overwrites the instance field, so the getters below, such as comments, approvals, tags
        // and duration, read the fully loaded item, and so does any later call on this generator.
        fWorkItem = (IWorkItem) auditableClient.resolveAuditable(fWorkItem, IWorkItem.FULL_PROFILE, monitor);     
        IProjectArea projectArea = (IProjectArea) auditableClient.resolveAuditable(
                fWorkItem.getProjectArea(), ItemProfile.PROJECT_AREA_DEFAULT, monitor);
        String workItemType = fWorkItem.getWorkItemType();
        // With no type identifier, no lookup is made and the Type row shows UNASSIGNED.
        IWorkItemType type = workItemType != null ? workItemService.findWorkItemType(projectArea, workItemType, null) : null;
        IContributor fCreator = (IContributor) auditableClient.resolveAuditable(
                fWorkItem.getCreator(), ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
        IContributor fOwner = (IContributor) auditableClient.resolveAuditable(
                fWorkItem.getOwner(), ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
        IIteration fTarget = null;
        IIterationHandle targetHandle = fWorkItem.getTarget(); 
        if (targetHandle != null) {
            fTarget = (IIteration) auditableClient.resolveAuditable(
                    targetHandle, ItemProfile.ITERATION_DEFAULT, monitor);
        }
        
        // Prefers the name known to the connected project-area registry and falls back to the
        // project area's own name when the registry has none.
        String projectAreaName = ConnectedProjectAreaRegistry.getDefault().getProjectAreaName(projectArea);
        if (projectAreaName == null) projectAreaName = projectArea.getName();
        ICategory category = (ICategory) auditableClient.resolveAuditable(fWorkItem.getCategory(), ICategory.SMALL_PROFILE, monitor);
        // The category is shown by its hierarchical name; a null result shows UNASSIGNED.
        String categoryName = workItemService.resolveHierarchicalName(category, monitor);
        if (categoryName == null) categoryName = UNASSIGNED;
        
        IAttribute priorityAttribute = workItemService.findAttribute(projectArea, IWorkItem.PRIORITY_PROPERTY, monitor);
        IEnumeration<IPriority> priorityEnumeration = workItemService.resolveEnumeration(priorityAttribute, monitor);
        Identifier<IPriority> priority2 = fWorkItem.getPriority();
        // May be null when the identifier has no literal in the enumeration. The Priority row then
        // shows priority2's string identifier, and severity is handled the same way at the
        // Severity row.
        IPriority priority = priorityEnumeration.findEnumerationLiteral(priority2);
        
        IAttribute severityAttribute = workItemService.findAttribute(projectArea, IWorkItem.SEVERITY_PROPERTY, monitor);
        IEnumeration<ISeverity> severityEnumeration = workItemService.resolveEnumeration(severityAttribute, monitor);
        Identifier<ISeverity> severity2 = fWorkItem.getSeverity();
        ISeverity severity = severityEnumeration.findEnumerationLiteral(severity2);
        IWorkflowInfo workflow = workItemService.findWorkflowInfo(fWorkItem, monitor);
        Identifier<IState> state = fWorkItem.getState2();
        // Decides whether a Resolution column appears. It is checked in both the title row and the
        // content row so the two rows keep the same number of cells.
        boolean showResolution = workflow.getShowResoution(state);
        buffer.xml("<table><tr>"); //$NON-NLS-1$
        buffer.xml("<td class='sectionTitle'>").plain(Messages.WorkItemHTMLGenerator_STATE).xml("</td>"); //$NON-NLS-1$ //$NON-NLS-2$
        if (showResolution)
            buffer.xml("<td class='sectionTitle'>").plain(Messages.WorkItemHTMLGenerator_RESOLUTION).xml("</td>"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.xml("<td class='sectionTitle'><b>").plain(Messages.WorkItemHTMLGenerator_SUMMARY).xml("</b></td>"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.xml("</tr><tr>"); //$NON-NLS-1$
        buffer.xml("<td class='sectionContent'>"); //$NON-NLS-1$
        // A state without a workflow name shows its raw identifier, and a null state shows an
        // empty label.
        String stateName = workflow.getStateName(state);
        if (stateName == null) {
            stateName = state != null ? state.getStringIdentifier() : ""; //$NON-NLS-1$
        }
        // The workflow icon URL is turned into a browser-usable URL by getLocalUrl before it is
        // embedded.
        URL url = workflow.getStateIconName(state);
        if (url != null) {
            appendImage(buffer, getLocalUrl(url), stateName);
        }
        buffer.xml("<span class='imageLabel'>").plain(stateName).xml("</span>"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.xml("</td>"); //$NON-NLS-1$
        if (showResolution) {
            buffer.xml("<td class='sectionContent'>"); //$NON-NLS-1$
            Identifier<IResolution> resolution = fWorkItem.getResolution2();
            String resolutionName = workflow.getResolutionName(resolution);
            if (resolutionName == null) {
                resolutionName = resolution != null ? resolution.getStringIdentifier() : ""; //$NON-NLS-1$
            }
            url = workflow.getResolutionIconName(resolution);
            if (url != null) {
                appendImage(buffer, getLocalUrl(url), resolutionName);
            }
            buffer.xml("<span class='imageLabel'>").plain(resolutionName).xml("</span>"); //$NON-NLS-1$ //$NON-NLS-2$
            buffer.xml("</td>"); //$NON-NLS-1$
        }
        buffer.xml("<td class='sectionContent'>"); //$NON-NLS-1$
        // The summary is sanitized, then link-decorated, and inserted as XML so that the detected
        // references become links.
        buffer.xml(decorate(linkDetector, Utils.sanitize(fWorkItem.getHTMLSummary())).getXMLText());
        buffer.xml("</td>"); //$NON-NLS-1$
        buffer.xml("</tr></table>"); //$NON-NLS-1$
        buffer.xml("<table cellspacing='0' cellpadding='0'>"); //$NON-NLS-1$
        buffer.xml("<tr><td valign='top' class='sectionColumn'><table>"); //$NON-NLS-1$
        // Left column of two nested tables. The title spans three cells to match the label, icon
        // and value cells that appendAttributeValuePair writes.
        appendSectionTitle(buffer, Messages.WorkItemHTMLGenerator_CREATION, 3);
        appendAttributeValuePair(buffer, 1, Messages.WorkItemHTMLGenerator_TYPE, type != null ? type.getDisplayName() : UNASSIGNED, WorkItemUI.createImageURL(type));
        appendAttributeValuePair(buffer, 1, Messages.WorkItemHTMLGenerator_SEVERITY, severity != null ? severity.getName() : severity2.getStringIdentifier(), WorkItemUI.createImageURL(severity));
        Timestamp creationDate = fWorkItem.getCreationDate();
        // Date only, no time; a missing creation date shows UNASSIGNED.
        appendAttributeValuePair(buffer, 2, Messages.WorkItemHTMLGenerator_CREATED, creationDate != null ? formatDate(creationDate, true) : UNASSIGNED, null);
        // The creator name goes through appendUserName, so a missing or archived creator gets the
        // same labels used for commenters and the owner.
        MarkupBuilder creator = new MarkupBuilder();
		appendUserName(creator, fCreator);
        appendAttributeValuePair(buffer, 2, Messages.WorkItemHTMLGenerator_CREATOR, creator.toString(), null);
        appendAttributeValuePair(buffer, 1, Messages.WorkItemHTMLGenerator_PROJECT, projectAreaName, null);
        String tags = fWorkItem.getTags();
        // The Tags row appears only when the tag string has non-whitespace content.
        if (tags != null && tags.trim().length() > 0) {
        	appendAttributeValuePair(buffer, 1, Messages.WorkItemHTMLGenerator_TAGS, tags, null);
        }
        buffer.xml("</table></td><td valign='top' class='sectionColumn'><table>"); //$NON-NLS-1$
        appendSectionTitle(buffer, Messages.WorkItemHTMLGenerator_ASSIGNMENT, 3);
        appendAttributeValuePair(buffer, 2, Messages.WorkItemHTMLGenerator_CATEGORY, categoryName, null);
        appendAttributeValuePair(buffer, 1, Messages.WorkItemHTMLGenerator_PRIORITY, priority != null ? priority.getName() : priority2.getStringIdentifier(), WorkItemUI.createImageURL(priority));
        // Without a target, the constant IWorkItem.UNASSIGNED_TARGET_NAME is shown instead of
        // UNASSIGNED.
        appendAttributeValuePair(buffer, 2, Messages.WorkItemHTMLGenerator_PLANNED_FOR, fTarget != null ? fTarget.getLabel() : IWorkItem.UNASSIGNED_TARGET_NAME, null);
        Timestamp dueDate = fWorkItem.getDueDate();
        if (dueDate != null) {
            appendAttributeValuePair(buffer, 1, Messages.WorkItemHTMLGenerator_DUE, formatDate(dueDate, true), null);
        }
        // Only a specified duration gets an Estimate row, formatted with Hours as the upper-bound
        // output unit.
        Duration  duration = new Duration(fWorkItem.getDuration());
        if (duration.isSpecified()) {
            DurationFormat format = new DurationFormat();
            format.setUpperBoundOutputUnit(DurationFormat.Units.Hours);
            appendAttributeValuePair(buffer, 1, Messages.WorkItemHTMLGenerator_ESTIMATE, format.format(duration), null);
        }
        MarkupBuilder owner = new MarkupBuilder();
        appendUserName(owner, fOwner);
        appendAttributeValuePair(buffer, 1, Messages.WorkItemHTMLGenerator_OWNER, owner.toString(), null);
        buffer.xml("</td></tr></table></tr></td></table>"); //$NON-NLS-1$


        // The approvals table appears only when there is at least one descriptor. Its title shows
        // the descriptor count, and each row shows the type icon, the descriptor name or
        // UNASSIGNED, then the cumulative state's icon and display name.
        IApprovals approvals = fWorkItem.getApprovals();
        List<IApprovalDescriptor> descriptors = approvals.getDescriptors();
        if (descriptors.size() > 0) {
            buffer.xml("<table>"); //$NON-NLS-1$
            int n = descriptors.size();
            buffer.xml("<tr><td colspan='2' class='approvalTitle'>").plain(Integer.toString(n)).xml("&nbsp;").plain(Messages.WorkItemHTMLGenerator_APPROVAL).xml("</td>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            buffer.xml("<td colspan='2' class='approvalColumn'>").plain(Messages.WorkItemHTMLGenerator_STATE).xml("</td>");  //$NON-NLS-1$ //$NON-NLS-2$
            buffer.xml("</tr>"); //$NON-NLS-1$
            for (IApprovalDescriptor desc : descriptors) {
                buffer.xml("<tr>"); //$NON-NLS-1$
                // The approval type is looked up from its identifier here and again for the alt
                // text; both lookups yield the icon and display name of the same type.
                URL typeImg = JazzResources.createURL(WorkItemUI.getImageDescriptor(WorkItemApprovals.getType(desc.getTypeIdentifier()).getIconURL()));
                buffer.xml("<td class='approvalImage'><img src='"); //$NON-NLS-1$
                buffer.plain(JazzResources.getConformingURL(typeImg));
                buffer.xml("' border='0' alt='");  //$NON-NLS-1$
                buffer.plain(WorkItemApprovals.getType(desc.getTypeIdentifier()).getDisplayName());
                buffer.xml("' /></td>"); //$NON-NLS-1$
                buffer.xml("<td class='approvalContent'>").plain(desc.getName() != null ? desc.getName() : UNASSIGNED).xml("</td>"); //$NON-NLS-1$ //$NON-NLS-2$
                IApprovalState approvalState = WorkItemApprovals.getState(desc.getCumulativeStateIdentifier());
                URL stateImg = JazzResources.createURL(WorkItemUI.getImageDescriptor(approvalState.getIconURL()));
                buffer.xml("<td class='approvalImage'><img src='");  //$NON-NLS-1$
                buffer.plain(JazzResources.getConformingURL(stateImg));
                buffer.xml("' border='0' alt='");  //$NON-NLS-1$
                buffer.plain(approvalState.getDisplayName());
                buffer.xml("' /></td>"); //$NON-NLS-1$
                buffer.xml("<td class='approvalContent'>").plain(approvalState.getDisplayName()).xml("</td>"); //$NON-NLS-1$ //$NON-NLS-2$
                buffer.xml("</tr>"); //$NON-NLS-1$
            }
            buffer.xml("</table>"); //$NON-NLS-1$
        }
        
        buffer.xml("<table>"); //$NON-NLS-1$
        appendSectionTitle(buffer, Messages.WorkItemHTMLGenerator_DESCRIPTION, 1);
        // Same sanitize-mode rule as in the hover branch, applied to the description and to every
        // comment below.
        boolean isHtmlRichText = AttributeTypes.EXTENDED_RICH_TEXT_TYPES.contains("html"); //$NON-NLS-1$
        // &apos; entities are turned back into plain apostrophes before the description is
        // formatted.
        String description = fixAPOS(decorate(linkDetector, Utils.sanitize(fWorkItem.getHTMLDescription(), isHtmlRichText)).getXMLText());
        // The line scanners in format run after link decoration, so their anchors are added to
        // markup that already carries detected links.
        appendSectionContent(buffer, format(description));
        buffer.xml("</table>"); //$NON-NLS-1$

        IComment[] comments = fWorkItem.getComments().getContents();
        // In hover mode this is the smaller of the cap and the comment count; otherwise it is
        // every comment. Example: 5 comments with the cap of 3 list the first 3.
        int commentsLimit = info.isHoverTooltip ? MAX_COMMENTS_IN_HOVER_TOOLTIP : comments.length;
        if (commentsLimit > comments.length) { commentsLimit = comments.length; }
        int workItemId = fWorkItem.getId();
        
        buffer.xml("<table>"); //$NON-NLS-1$
        // The title reports the total number of comments even when fewer are listed.
        appendSectionTitle(buffer,NLS.bind(Messages.WorkItemHTMLGenerator_COMMENTS, Integer.valueOf(comments.length)),1);
        // Incremented only for clipped comments, so it doubles as the index into
        // contentOfClippedItems. Example: if only the second comment is clipped, its cell id ends
        // in ".comment0" and its text sits at array index 0.
        int expandId = 0;
        ArrayList<String> contentOfClippedItems = new ArrayList<String>();
        for (int i=0; i<commentsLimit; i++){
            IComment comment = comments[i];
            String content = format(decorate(linkDetector, Utils.sanitize(comment.getHTMLContent(), isHtmlRichText)).getXMLText());
            int maxCommentLength = info.isHoverTooltip ? MAX_COMMENT_LENGTH_IN_HOVER_TOOLTIP : MAX_COMMENT_LENGTH ;
			// Length is measured on the formatted, decorated markup, not on the visible text.
			boolean trimmed = content.length() > maxCommentLength;
            String id = new StringBuilder("workItem").append(workItemId).append(".comment").append(expandId).toString(); //$NON-NLS-1$ //$NON-NLS-2$
            // Only clipped cells get an id attribute, because only they are looked up by the
            // expand script.
            String strId= trimmed ? new StringBuilder("id='").append(id).append("'").toString(): ""; //$NON-NLS-1$ //$NON-NLS-2$
            
            // A comment without a creator resolves to null, which appendUserName shows as
            // UNASSIGNED.
            IContributor commenter = ensureResolved(auditableClient, comment.getCreator(), monitor);
            buffer.xml("<tr><td class='commentTitle'><i>"); //$NON-NLS-1$
            appendUserName(buffer, commenter);
            buffer.xml("</i>").plain(new StringBuilder(" (").append(formatDate(comment.getCreationDate(), false)).append("):").toString()).xml("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
            buffer.xml(new StringBuilder("<tr><td ").append(strId).append(" class='commentContent'>").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            if (trimmed) {
                // The preview is cut with the hover length of 200, followed by a bracketed link
                // that calls the expand function for this work item with expandId.
                buffer.xml(MarkupUtil.trim(content,MAX_COMMENT_LENGTH_IN_HOVER_TOOLTIP));
                // The function name carries the work item id, so several previews on one page each
                // call their own expander.
                buffer.xml(new StringBuilder("[<a href=\"javascript:expandWorkItemComment").append(workItemId).append("('").append(expandId).append(NLS.bind("')\">{0}</a>]", Messages.WorkItemHTMLGenerator_MORE) ).toString());  //$NON-NLS-1$ //$NON-NLS-2$
                // The full formatted markup is kept, not the cut preview, so that expanding
                // replaces the cell with the complete comment.
                contentOfClippedItems.add(content);
                expandId++;                
            }
            else {
                buffer.xml(content);             
            }
            buffer.xml("</td></tr>"); //$NON-NLS-1$
        }
        // The script is registered only when a comment was clipped. It is keyed per work item, so
        // a second report for the same item in the same map replaces the earlier script.
        if (contentOfClippedItems.size() > 0) {
            MarkupBuilder javascript = new MarkupBuilder();
            javascript.xml("<script type=\"text/javascript\">"); //$NON-NLS-1$
            // Declares workItemComments<id> as an array of the clipped comments' escaped markup.
            // The function below writes element commentIndex into the cell whose id ends in that
            // index.
            appendJavascriptStringArray(javascript,new StringBuilder("workItemComments").append(workItemId).toString(), contentOfClippedItems); //$NON-NLS-1$
            javascript.xml(new StringBuilder("function expandWorkItemComment").append(workItemId).append("(commentIndex) {").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            javascript.xml(new StringBuilder("  document.getElementById('workItem").append(workItemId).append(".comment' + commentIndex).innerHTML = workItemComments").append(workItemId).append("[commentIndex];").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            javascript.xml("}");  //$NON-NLS-1$
            javascript.xml("</script>"); //$NON-NLS-1$
            headDefinitions.put(new StringBuilder("workItemComments").append(workItemId).toString(), javascript.toString()); //$NON-NLS-1$
        }
    }

    /**
     * Scans the document line by line and registers a ReferencePosition for each detected link. A
     * match with several URIs is merged into one multi-URI through MultiHyperlinkHandler, and a
     * match with none is skipped. A BadLocationException is logged, and the HTML of the positions
     * set so far is still returned.
     */
    private XMLString decorate(LinkDetector linkDetector, XMLString xml) {
    	
       StyledDocument document = new StyledDocument(xml);
       
    	  try {
    		  int lines = document.getNumberOfLines();
    		  for (int line = 0; line < lines; line++) {
    			  IRegion lineInfo = document.getLineInformation(line);
    			  int offset = lineInfo.getOffset();
    			  String text = document.get(offset, lineInfo.getLength());
    			  List<DetectedTextLink> results = linkDetector.match(text);
    			  for (DetectedTextLink result : results) {
    				  List<URI> uris = result.createURIs();
    				  if (uris.size() == 0)
    					  continue;
    				  URI uri;
    				  if (uris.size() > 1) {
    					  uri = MultiHyperlinkHandler.createMultiURI(uris);
    				  } else {
    					  uri = uris.get(0);
    				  }
    				  // Match offsets are relative to the line, so the line's start offset is
    				  // added. Example: a line starting at offset 40 with a match at 5 yields
    				  // document offset 45.
    				  int positionOffset = offset + result.getOffset();
    				  int positionLength = result.getLength();
    				  ReferencePosition position = new ReferencePosition(positionOffset, positionLength, uri, false);
    				  document.setReferencePosition(position);
    			  }
    		  }
    	  } catch (BadLocationException x) {
    		  WorkItemIDEUIPlugin.getDefault().log(x.getMessage(), x);
    	  }
    	  return document.getHTML();
    }


	/**
	 * Single-comment view: one header row, then the formatted content. A focus tooltip gets the
	 * author as a link to their repository URI; otherwise the author name is shown as a plain
	 * label. Unlike the full report, the content is not link-decorated, and only the line scanners
	 * in format add links.
	 */
	private void generateComment(HashMap headDefinitions, MarkupBuilder buffer, IComment comment, IDomainAdapter.Info info, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository origin = (ITeamRepository) fWorkItem.getOrigin();
        IAuditableClient auditableClient = (IAuditableClient) origin.getClientLibrary(IAuditableClient.class);
        buffer.xml("<table>"); //$NON-NLS-1$
        
        IContributor contrib = ensureResolved(auditableClient, comment.getCreator(), monitor);
        // Requires a comment with a creator. For a null creator handle, ensureResolved returns
        // null, and getOrigin would then fail here.
        String uri = URIService.createAuditableURI((ITeamRepository) contrib.getOrigin(), contrib).toString();
        if (info.isFocusTooltip) {
            buffer.xml("<tr><td><a href='").plain(uri).xml("'>").plain(contrib.getName()).xml("</a>").plain(Messages.WorkItemHTMLGenerator_COLON).xml("<font color='gray'>").plain(formatDate(comment.getCreationDate(), false)).xml("</font></td></tr>");  //$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
            buffer.xml("<tr><td>").plain(NLS.bind(Messages.WorkItemHTMLGenerator_ATTRIBUTE_COLON, contrib.getName())).xml("<font color='gray'>").plain(formatDate(comment.getCreationDate(), false)).xml("</font></td></tr>"); //$NON-NLS-1$        	
        }
        buffer.xml("<tr><td>"); //$NON-NLS-1$
        boolean isHtmlRichText = AttributeTypes.EXTENDED_RICH_TEXT_TYPES.contains("html"); //$NON-NLS-1$
        buffer.xml(format(Utils.sanitize(comment.getHTMLContent(), isHtmlRichText).getXMLText()));
        buffer.xml("</td></tr>"); //$NON-NLS-1$
        buffer.xml("</table>"); //$NON-NLS-1$
    }

    /**
     * Returns null for a null handle instead of calling the repository, leaving the caller to
     * decide how to show a missing contributor.
     */
    private IContributor ensureResolved(IAuditableClient auditableClient, IContributorHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
        if (handle == null)
            return null;
        return (IContributor) auditableClient.resolveAuditable(handle, ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
    }
    
    /**
     * Replaces every &apos; entity with a literal apostrophe; all other entities are left
     * unchanged.
     */
    private static String fixAPOS(String s) {
       return s.replace("&apos;", "'"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Goes from the workflow URL to an ImageDescriptor and back to a URL so the icon is served
     * from a location the browser can load, in the form JazzResources.getConformingURL produces.
     */
    private String getLocalUrl(URL url){
        ImageDescriptor imageDescriptor = WorkItemUI.getImageDescriptor(url);
        URL url2 = JazzResources.createURL(imageDescriptor);
        return JazzResources.getConformingURL(url2);
    }
    
    /**
     * Writes one content row. The content is inserted as markup, so callers must pass
     * already-prepared XML text.
     */
    private void appendSectionContent(MarkupBuilder buffer, String content) {
        buffer.xml("\n<tr><td class='sectionContent'>"); //$NON-NLS-1$
        buffer.xml(content);
        buffer.xml("</td></tr>"); //$NON-NLS-1$
    }

    /**
     * Splits on newlines, replaces at most one scanner match per line with an anchor, and joins
     * the lines with <br/>. String.split drops trailing empty strings, so "a\nb\n" becomes
     * "a<br/>b" with no trailing break. Any exception is logged, and the input is returned
     * unchanged.
     */
    private String format(String text) {
        try {
            StringBuilder buffer = new StringBuilder();
            String[] lines = text.split("\\n"); //$NON-NLS-1$
            for(int i = 0; i<lines.length; i++) {
                ReferencePosition refPos = scanLine(lines[i]);
                if (refPos != null) {
                	char[] chars = lines[i].toCharArray();
                	int refOffset = refPos.getOffset();
                	int refLength = refPos.getLength();
                    // Copies the text before the match, the anchor, then the rest of the line.
                    // Example: a 20-character line with a match at offset 5 of length 6 copies
                    // 0–5, links 5–11, and copies the final 9 characters.
                    buffer.append(chars, 0, refOffset);
                    appendLink(buffer, new String(chars, refOffset, refLength), refPos.getReference().toString());
                    buffer.append(chars, refOffset + refLength, lines[i].length()-refOffset-refLength);
                }
                else {
					buffer.append(lines[i]);
                }
                if (i < lines.length-1)
                    buffer.append("<br/>"); //$NON-NLS-1$
            }
            return buffer.toString();
        }
        catch (Exception e) {
            WorkItemIDEUIPlugin.getDefault().log(Messages.WorkItemHTMLGenerator_EXCEPTION_CREATING_HTML_LINKS, e);
            return text;
        }
    }
    
    /**
     * Produces "var name =new Array("a","b");" with each element escaped by
     * escapeJavascriptString. An empty list gives an empty array.
     */
    private void appendJavascriptStringArray(MarkupBuilder buffer, String varName, ArrayList strings) {
        buffer.xml(new StringBuilder("var ").append(varName).append(" =new Array(").toString());  //$NON-NLS-1$//$NON-NLS-2$
        for (int i=0; i<strings.size();i++) {
            String content = (String) strings.get(i);
            if (i>0) {
                buffer.xml(","); //$NON-NLS-1$
            }
            buffer.xml("\""); //$NON-NLS-1$
            escapeJavascriptString(buffer, content);
            buffer.xml("\""); //$NON-NLS-1$
        }
        buffer.xml(");"); //$NON-NLS-1$
    }
    
    // returns the first position found by the first scanner that finds any
    private ReferencePosition scanLine(String line) {
        // Scanners are tried in registry order; the first scanner that returns any position wins,
        // and only its first position is used.
        List<ILineBasedSubstitutionScanner> scanners = LineBasedSubstitutionScannerRegistry.getDefault().getScanners();
        for (ILineBasedSubstitutionScanner scanner : scanners) {
            ReferencePosition[] positions = scanner.scan(line);
            for (int j=0; j<positions.length; j++) {
                return positions[j];
            }
        }
        return null;
    }

    /**
     * Backslash-escapes single quotes, double quotes and backslashes, and writes newlines as \n,
     * so the markup can sit inside a double-quoted script literal. Example: it's becomes it\'s.
     */
    private void escapeJavascriptString(MarkupBuilder buffer, String string) {
        for (int i=0; i<string.length(); i++) {
            char c = string.charAt(i);
            if (c=='\'' || c=='\"' || c=='\\') {
                buffer.xml("\\"); //$NON-NLS-1$
                buffer.xml(String.valueOf(c));
            }
            else if (c=='\n') {
                buffer.xml("\\n"); //$NON-NLS-1$
            }
            else {
                buffer.xml(String.valueOf(c));
            }
        }
    }

    /**
     * The title is written as plain text; colspan lets the same helper head the three-cell
     * attribute tables and the one-cell description and comment tables.
     */
    private void appendSectionTitle(MarkupBuilder buffer, String title, int colspan) {
        buffer.xml(new StringBuilder("<tr><td colspan='").append(colspan).append("' class='sectionTitle'>").toString());	 //$NON-NLS-1$ //$NON-NLS-2$
        buffer.plain(title);
        buffer.xml("</td></tr>"); //$NON-NLS-1$
    }

	/**
	 * Builds the anchor by plain string concatenation, so the title and href are inserted exactly
	 * as given.
	 */
	private void appendLink(StringBuilder buffer, String title, String href) {
		buffer.append(new StringBuilder("<a href='").append(href).append("'>").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append(title);
		buffer.append("</a>"); //$NON-NLS-1$
	}
    
    /**
     * Writes a label cell, then either an icon cell plus a value cell, or a value cell spanning
     * two cells, so rows with and without icons line up in three columns. The content doubles as
     * the icon's alt text.
     */
    private void appendAttributeValuePair(MarkupBuilder buffer, int colspan, String title, String content, URL image) {
        buffer.xml("<tr>"); //$NON-NLS-1$
        buffer.xml("<td valign='top' class='sectionContent'>").plain(NLS.bind(Messages.WorkItemHTMLGenerator_ATTRIBUTE_COLON, title)).xml("</td>");  //$NON-NLS-1$ //$NON-NLS-2$
        if (image != null) {
            buffer.xml("<td width='1%'>"); //$NON-NLS-1$
            appendImage(buffer, JazzResources.getConformingURL(image), content);
            buffer.xml("</td><td colspan='1'>"); //$NON-NLS-1$
        }
        else {
            buffer.xml("<td colspan='2'>"); //$NON-NLS-1$
        }
        buffer.plain(content);
        buffer.xml("</td></tr>"); //$NON-NLS-1$
    }
    /**
     * The source and alt text are written as plain text inside single-quoted attributes.
     */
    private void appendImage(MarkupBuilder buffer, String href, String alt){
        buffer.xml("<img src='").plain(href).xml("' border='0' alt='").plain(alt).xml("' />"); //$NON-NLS-1$
    }

    /**
     * A null date gives UNASSIGNED. With onlyDate, the result is the medium date alone; otherwise
     * it is the date, the separator message, then the short time.
     */
    private String formatDate(Date date, boolean onlyDate) {
    	if (date != null)
    		return onlyDate ? fDateFormatter.format(date) : new StringBuilder(String.valueOf(fDateFormatter.format(date))).append(Messages.WorkItemHTMLGenerator_DATE_TIME_SPEPARATOR_WITHBLANK).append(fTimeFormatter.format(date)).toString();
    	return UNASSIGNED;
    }

	/**
	 * A null contributor shows UNASSIGNED, and an archived one shows its name bound into the
	 * ARCHIVED message. The result is always written as plain text.
	 */
	private void appendUserName(MarkupBuilder xml, IContributor c) {
		String name;
		if (c == null) {
			name = UNASSIGNED;
		} else if (c.isArchived()) {
			name = NLS.bind(Messages.WorkItemHTMLGenerator_ARCHIVED, c.getName());
		} else {
			name = c.getName();
		}
		xml.plain(name);
	}

}
