/*
 * Deletes selected rows from a viewer part bound to a work item working copy, choosing what to
 * remove by the viewer's input selector: subscribers, links or approvals. update enables the
 * action only for a valid selection under one of those selectors. run checks validity again, then
 * deletes by the first selector that matches, in that order. Changes go to the working copy's work
 * item or its reference list; nothing is saved here.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPaneAction;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.ArtifactLink;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * This class is responsible for performing the Delete action on items in the viewerPart which is a TableViewer
 */
public class DeleteAction extends ViewerPaneAction {
    
    public DeleteAction(String text, String toolTipText, String commandId,
            ImageDescriptor image) {
        super(text, toolTipText, commandId, image);
    }

    /**
     * Enablement uses the same checks that run applies, so run acts on the conditions that enabled
     * it.
     */
    @Override
    public void update() {
        setEnabled(isValidSelection() 
                && (isSubscriptionsSelection() || isLinksSelection() || isApprovalsSelection()));
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {

        // The selectors are tested in a fixed order: subscriptions, then links, then approvals.
        if (!isValidSelection())
            return;
        if(isSubscriptionsSelection())
            deleteSubscriptions();
        else if(isLinksSelection())
            deleteLinks();
        else if(isApprovalsSelection())
        	deleteApprovals();
    }

    /**
     * @return true if there is a viewer part with input of type WorkItemWorkingCopy and a non-empty structured selection.
     */
    private boolean isValidSelection() {
        if(getViewerPart() == null)
            return false;
        // getInput here is the private helper below, so this test is a null check that also
        // accepts a WorkItemEditorInputProvider whose input yields a working copy.
        if(!(getInput() instanceof WorkItemWorkingCopy))
            return false;
        // Emptiness is checked before the structured type, so an empty selection fails whatever
        // its kind.
        if(getViewerPart().getSelection().isEmpty())
            return false;
        if(!(getViewerPart().getSelection() instanceof IStructuredSelection))
            return false;
        
        return true;
    }

    /**
     * @return true if the objects selected are IReferences for a user-deletable link type, false otherwise
     */
    private boolean isLinksSelection() {
        WorkItemWorkingCopy wi = getInput();
        String inputSelector = getViewerPart().getInputSelector();
        if(wi == null || inputSelector == null || !inputSelector.startsWith("references")) //$NON-NLS-1$
            return false;
        
        // Every selected element must be a reference whose link has a user-deletable end point on
        // this side; one failing element turns the whole selection down. An empty list would pass,
        // but isValidSelection rules it out first.
        IStructuredSelection selection = (IStructuredSelection) getViewerPart().getSelection();
        for(Object o : selection.toList())
        {
            if(!(o instanceof IReference))
                return false;
            IReference reference = (IReference) o;
            if(reference.getLink() == null)
                return false;
            IEndPointDescriptor ep = reference.getLink().getThisEndpointDescriptor(reference);
            if(ep == null)
                return false;
            if(!WorkItemLinkTypes.isUserDeletable(ep))
                return false;
        }
        
        return true;
    }

    /**
     * @return true if the objects selected are subscribers, false otherwise.
     */
    private boolean isSubscriptionsSelection() {
        String inputSelector = getViewerPart().getInputSelector();
        // Matches by prefix, so any selector beginning with the subscriptions property name
        // counts.
        if(inputSelector == null || !inputSelector.startsWith(IWorkItem.SUBSCRIPTIONS_PROPERTY))
            return false;
        
        return true;
    }
    
    private boolean isApprovalsSelection() {
        String inputSelector = getViewerPart().getInputSelector();
        if(inputSelector == null || !inputSelector.startsWith(IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY))
            return false;
        
        return true;
    }

    /**
     * Removes the selected subscribers from the work item.
     */
    private void deleteSubscriptions() {

        ViewerPart viewerPart = getViewerPart();
       
        WorkItemWorkingCopy wi = getInput();
        if(wi == null)
            return;
        IStructuredSelection selection = (IStructuredSelection) viewerPart.getSelection();
        Object[] objectsToRemove = selection.toArray();
        // Elements that are not contributor handles are skipped silently.
        for(Object o : objectsToRemove) 
            if(o instanceof IContributorHandle)
                wi.getWorkItem().getSubscriptions().remove((IContributorHandle)o);
    }
    
    /**
     * Removes the selected links from the working copy.
     */
    private void deleteLinks() {

        ViewerPart viewerPart = getViewerPart();
       
        WorkItemWorkingCopy wi = getInput();
        if(wi == null)
            return;
        IStructuredSelection selection = (IStructuredSelection) viewerPart.getSelection();
        Object[] references = selection.toArray();
        // Besides plain references, ArtifactLink rows are removed through the reference they wrap;
        // other elements are ignored.
        for(Object o : references) { 
            if(o instanceof IReference)
            {
                wi.getReferences().remove((IReference)o);
            } else if (o instanceof ArtifactLink) {
                wi.getReferences().remove(((ArtifactLink) o).getReference());
            }
        }
    }

    /**
     * Removes the selected approvals from the work item.
     */
    private void deleteApprovals() {

        ViewerPart viewerPart = getViewerPart();
       
        WorkItemWorkingCopy wi = getInput();
        if(wi == null)
            return;
        IStructuredSelection selection = (IStructuredSelection) viewerPart.getSelection();
        Object[] objectsToRemove = selection.toArray();
        // Approval descriptors and individual approvals are both removed from the same approvals
        // collection; other element types are ignored.
        for(Object o : objectsToRemove) 
            if(o instanceof IApprovalDescriptor) {
                wi.getWorkItem().getApprovals().remove((IApprovalDescriptor)o);
            } else if(o instanceof IApproval) {
            	wi.getWorkItem().getApprovals().remove((IApproval) o);
            }
    }

    /**
     * @return input of type WorkItemWorkingCopy
     */
    private WorkItemWorkingCopy getInput() {
        // Returns the viewer input itself when it is a working copy, or else the working copy of a
        // provider's editor input. Any other input gives null, which makes each delete method
        // return early.
        Object input = getViewerPart().getInput();
        
        if(input instanceof WorkItemWorkingCopy) {
            return (WorkItemWorkingCopy)input;
        }
        
        if(input instanceof WorkItemEditorInputProvider) {
            return ((WorkItemEditorInputProvider)input).getInput().getWorkingCopy();
        }
        
        return null;
    }

}
