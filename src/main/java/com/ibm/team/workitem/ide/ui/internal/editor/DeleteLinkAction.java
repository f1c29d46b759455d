/*
 * Deletes the selected entries from a work item editor's viewer part, handling either the
 * subscriptions list or the links list. update enables the action only when
 * isSubscriptionsPartActive or isLinksPartActive accepts the part's input, input selector and
 * selection. run checks the same tests, subscriptions first, and calls the matching handler.
 * Removals only change the WorkItemWorkingCopy that is the part's input.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPaneAction;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.ArtifactLink;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class DeleteLinkAction extends ViewerPaneAction {

	public DeleteLinkAction(String label, String tooltipText, String commandId, ImageDescriptor image) {
		super(label, tooltipText, commandId, image);
	}

	@Override
	public void update() {
        setEnabled(isSubscriptionsPartActive() || isLinksPartActive());
	}

    @Override
	public void run() {
        // Same order as update, so a part that passes both tests is handled as subscriptions.
        if (isSubscriptionsPartActive()) {
            handleSubscriptionsPart();
        }
        else if (isLinksPartActive()) {
            handleLinksPart();
        }
    }

    /**
     * Return whether the Links part is active.
     * @return boolean
     */
    private boolean isLinksPartActive() {
        if (getViewerPart() == null || !(getViewerPart().getInput() instanceof WorkItemWorkingCopy))
            return false;
        WorkItemWorkingCopy workingCopy = (WorkItemWorkingCopy)getViewerPart().getInput();
        String inputSelector = getViewerPart().getInputSelector();
        // Only selectors beginning with "references" count as the links part.
        if (inputSelector == null || !inputSelector.startsWith("references")) { //$NON-NLS-1$
            return false;
        }
        ISelection selection = getViewerPart().getSelection();
        if (selection.isEmpty() || !(selection instanceof IStructuredSelection)) {
            return false;
        }
        // Every selected element must be deletable: one that is not an IReference, lacks a link or
        // an endpoint descriptor, is not user-deletable, or is a CALM link the working copy may
        // not modify disables the whole action.
        for (Object object : ((IStructuredSelection)selection).toList()) {
            if (!(object instanceof IReference)) {
                return false;
            }
            IReference ref = (IReference)object;
            if (ref.getLink() == null) {
                return false;
            }
            IEndPointDescriptor descriptor = ref.getLink().getThisEndpointDescriptor(ref);
            if (descriptor == null) {
                return false;
            }
            if(!WorkItemLinkTypes.isUserDeletable(descriptor)) {
                return false;
            }
            if(WorkItemLinkTypes.isCalmLink(descriptor)&&!LinkHelper.canModifyCalmLinks(workingCopy)) {
            	return false;
            }
        }
        return true;
    }

    /**
     * Return whether the Subscriptions part is active.
     * @return boolean
     */
    private boolean isSubscriptionsPartActive() {
        if (getViewerPart() == null || !(getViewerPart().getInput() instanceof WorkItemWorkingCopy))
            return false;
        String inputSelector = getViewerPart().getInputSelector();
        // The selector must begin with the subscriptions property name.
        if (inputSelector == null || !inputSelector.startsWith(IWorkItem.SUBSCRIPTIONS_PROPERTY)) {
            return false;
        }
        // Any non-empty selection qualifies here; element types are filtered later in
        // handleSubscriptionsPart.
        if (getViewerPart().getSelection().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Handle a removal in the subscriptions viewer part.
     */
    private void handleSubscriptionsPart() {
        ViewerPart viewerPart = getViewerPart();
        ISelection selection = viewerPart.getSelection();
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }
        WorkItemWorkingCopy workingCopy = (WorkItemWorkingCopy)viewerPart.getInput();
        Object[] elements = ((IStructuredSelection)selection).toArray();
        for (int i = 0; i < elements.length; i++) {
            // Elements that are not contributor handles are skipped.
            if (elements[i] instanceof IContributorHandle) {
                workingCopy.getWorkItem().getSubscriptions().remove((IContributorHandle)elements[i]);
            }
        }
    }

    /**
     * Handle a removal in the references viewer part.
     */
    private void handleLinksPart() {
        ViewerPart viewerPart = getViewerPart();
        ISelection selection = viewerPart.getSelection();
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }
        WorkItemWorkingCopy workingCopy = (WorkItemWorkingCopy)viewerPart.getInput();
        Object[] elements = ((IStructuredSelection)selection).toArray();
        for (int i = 0; i < elements.length; i++) {
            Object element = elements[i];
            // Raw references are removed directly, and for an ArtifactLink its wrapped reference
            // is removed; any other element is ignored.
            if (element instanceof IReference) {
                workingCopy.getReferences().remove((IReference)element);
            } else if (element instanceof ArtifactLink) {
                workingCopy.getReferences().remove(((ArtifactLink)element).getReference());
            }
        }
    }
}
