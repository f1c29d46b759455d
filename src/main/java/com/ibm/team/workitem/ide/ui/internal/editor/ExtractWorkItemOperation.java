/*
 * Copies chosen attribute values, summary, description and subscriptions from one source work item
 * into each target working copy, then links each target back to the source. execute handles the
 * working copies one after another: it resolves the source, copies each attribute id that both
 * project areas define, resets voting attributes, appends a synthetic comment naming the action
 * and source id, and adds a reference of the configured end point type. The setters replace the
 * end point and attribute ids that execute reads, so they only affect runs that start after they
 * are called.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IComments;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.rcp.ui.WorkItemUIOperation;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An operation that copies some data from one work item to another.
 */
public class ExtractWorkItemOperation extends WorkItemUIOperation
{
    /**
     * Only a handle; execute resolves it to the full work item on each pass of its loop.
     */
    private IWorkItemHandle fSource;

    private String fActionName;

    /**
     * A null summary or description leaves the target's existing value unchanged.
     */
    private XMLString fSummary;

    private XMLString fDescription;

    /**
     * Iterated without a null check, so callers pass an empty list rather than null; the same
     * applies to fCopyAttributes.
     */
    private List<IContributorHandle> fSubscriptions;

    private IEndPointDescriptor fSourceReferenceType;

    private String[] fCopyAttributes;

    public ExtractWorkItemOperation(IWorkItemHandle source, String actionName, XMLString summary, XMLString description,
            List<IContributorHandle> subscriptions, IEndPointDescriptor sourceReferenceType, String[] copyAttributes)
    {
        super(Messages.ExtractWorkItemOperation_EXTRACTING_WORKITEM, IWorkItem.FULL_PROFILE);
        fSource = source;
        fActionName = actionName;
        fSummary = summary;
        fDescription = description;
        fSubscriptions = subscriptions;
        fSourceReferenceType = sourceReferenceType;
        fCopyAttributes = copyAttributes;
    }

    protected void execute(WorkItemWorkingCopy[] ops, IProgressMonitor monitor) throws TeamRepositoryException
    {
        for (int i = 0; i < ops.length; i++)
        {
            WorkItemWorkingCopy wc = ops[i];
            IWorkItem wi = wc.getWorkItem();
            ITeamRepository teamRepo = wc.getTeamRepository();
            IAuditableClient client = (IAuditableClient) teamRepo.
                    getClientLibrary(IAuditableClient.class);
            IWorkItemClient wiCommon = (IWorkItemClient) teamRepo.getClientLibrary(IWorkItemClient.class);
            // Resolved with the full profile so that any attribute id in fCopyAttributes can be
            // read from the source.
            IWorkItem source = (IWorkItem) client.resolveAuditable(fSource, IWorkItem.FULL_PROFILE, monitor);
            for (String id : fCopyAttributes)
            {
                // Each id is looked up separately in the source and target project areas; if
                // either area lacks it, the id is skipped without error.
                IAttribute oldAttr = wiCommon.findAttribute(source.getProjectArea(), id, monitor);
                IAttribute newAttr = wiCommon.findAttribute(wi.getProjectArea(), id, monitor);
                
                if (oldAttr != null && newAttr != null)
                {
                    // we don't want to add the same attribute if the values are enumeration literal types and some of them are archived
                    boolean archived = false;

                    Object value = source.getValue(oldAttr);
                    // Only identifier values bound for an enumeration attribute are checked; all
                    // other values are copied as they are.
                    if (value instanceof Identifier && AttributeTypes.isEnumerationAttributeType(newAttr.getAttributeType()))
                    {
                        IEnumeration<? extends ILiteral> newEnum = wiCommon.resolveEnumeration(newAttr, monitor);
                        
                        // The raw cast is needed because the wildcard type of newEnum does not
                        // accept a literal lookup directly.
                        @SuppressWarnings({ "unchecked", "rawtypes" })
                        ILiteral lit = ((IEnumeration) newEnum).findEnumerationLiteral((Identifier) value, false);
                        // No matching literal in the target enumeration means the value is not
                        // copied, and the target keeps its current value for that attribute.
                        if (lit == null)
                            archived = true;
                    }                    
                    if (!archived)
                        wi.setValue(newAttr, value);
                }
            }
            
            // Runs after the attribute copy, so voting attributes listed in fCopyAttributes are
            // still reset on the target.
            dropVotes(monitor, wi, wiCommon);

            if (fSummary != null)
                wi.setHTMLSummary(fSummary);
            if (fDescription != null)
                wi.setHTMLDescription(fDescription);

            IComments comments = wi.getComments();
            LocalizationContext context = LocalizationContext.
                    createProjectAreaContext(client, wi.getProjectArea(), monitor);
            // The template is localized for the target's project area; fActionName fills its first
            // placeholder and the source id its second.
            String template = Messages.getString(context, "ExtractWorkItemOperation_ACTION_FROM_WORKITEM"); //$NON-NLS-1$
            String commentText = NLS.bind(template, fActionName, source.getId());
            // The comment is attributed to the target's creator and marked synthetic through
            // Utils.createSynthetic.
            IComment createComment = comments.createComment(wi.getCreator(), Utils
                    .createSynthetic(XMLString.createFromPlainText(commentText)));
            comments.append(createComment);

            for (IContributorHandle handle : fSubscriptions)
            {
                wi.getSubscriptions().add(handle);
            }

            IWorkItemReferences refs = wc.getReferences();
            // The reference points at the source and uses whatever end point was last set, either
            // in the constructor or through setEndPoint.
            refs.add(fSourceReferenceType, com.ibm.team.workitem.rcp.ui.internal.util.Utils.createReference(source));
        }

    }

    private void dropVotes(IProgressMonitor monitor, IWorkItem wi, IWorkItemCommon wiCommon) throws TeamRepositoryException
    {
        // Both voting attributes are found by fixed ids, and either may be missing from the
        // project area; each is reset only if it is found and the work item also has it, to an
        // empty voter list or a score of 0.
        IAttribute votersListAttr = wiCommon.findAttribute(wi.getProjectArea(), "com.ibm.team.workitem.attribute.voting.upvoters", monitor); //$NON-NLS-1$
        IAttribute votesCountAttr = wiCommon.findAttribute(wi.getProjectArea(), "com.ibm.team.workitem.attribute.voting.score", monitor); //$NON-NLS-1$
        
        // clear the votes, don't disturb votes of the copied duplicate
        if (votersListAttr != null && wi.hasAttribute(votersListAttr))
            wi.setValue(votersListAttr, Collections.EMPTY_LIST);
        if (votesCountAttr != null && wi.hasAttribute(votesCountAttr))
            wi.setValue(votesCountAttr, 0);
        
    }

    /**
     * The end point descriptor to be used when associating the referenced
     * work item back to the target work item (the one copied to).
     * @param endPoint The link endpoint descriptor.
     */
    public void setEndPoint(IEndPointDescriptor endPoint)
    {
        // Replaces the end point passed to the constructor for the references that later execute
        // runs add.
        fSourceReferenceType = endPoint;
    }

    public IEndPointDescriptor getEndPoint()
    {
        return fSourceReferenceType;
    }

    /**
     * Set of attribute ids that are to be copied from the source
     * work item and if possible set to the same value in the
     * destination work item.
     * @param props The attribute ID set.
     */
    public void setCopyProperties(String[] props)
    {
        // Replaces the ids from the constructor; execute reads this array on every working copy.
        fCopyAttributes = props;
    }

    public IWorkItemHandle getSourceItem()
    {
        return fSource;
    }

    public String[] getCopyAttributes()
    {
        return fCopyAttributes;
    }
}
