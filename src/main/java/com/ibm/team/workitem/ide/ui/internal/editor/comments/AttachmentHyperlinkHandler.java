/*
 * Maps attachment URIs to attachment objects, opens them, and builds hyperlink references for
 * attachment handles and artifact links. handles and resolves accept a URI only when URIService
 * reports the attachment item type. Both resolve variants delegate to URIService.resolveObject,
 * and the monitor variant rewraps repository errors as CoreException. open resolves the item and
 * passes it to FileHelper, showing dialogs for permission and not-found errors and logging other
 * failures. createHyperlink loads only the name and description for a handle, reuses the comment
 * of a URI-based artifact link, and otherwise defers to the superclass.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.internal.ArtifactLink;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.FileHelper;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AttachmentHyperlinkHandler extends HyperlinkHandler {

	@Override
	public boolean handles(URI uri) {
		// ITEM_TYPE is on the left, so a URI whose item type cannot be found simply yields false.
		return IAttachment.ITEM_TYPE.equals(URIService.findItemType(uri));
	}

	@Override
	public boolean resolves(URI uri) {
		return IAttachment.ITEM_TYPE.equals(URIService.findItemType(uri));
	}

	@Override
	public Object resolve(URI uri, ContextProvider context)
			throws TeamRepositoryException {
		// The context is not used, and resolution runs without a progress monitor.
		return URIService.resolveObject(uri, null);
	}
	
	@Override
	public Object resolve(URI uri, ContextProvider context, IProgressMonitor monitor) throws CoreException {		
		try {
			return URIService.resolveObject(uri, monitor);
		} catch (TeamRepositoryException x) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", x.getMessage(), x)); //$NON-NLS-1$
		}
	}
	
	@Override
	public void open(URI uri, ContextProvider context, IProgressMonitor monitor) {
		try {
			// The returned repository is unused; the call is made against the URI's repository
			// before the item is resolved.
			URIService.getLoggedInTeamRepository(uri, monitor);
			Object object = URIService.resolveObject(uri, monitor);
			// A URI that resolves to anything other than an attachment is ignored without a
			// message.
			if (!(object instanceof IAttachment)) return;
			IAttachment attachment = (IAttachment)object;
			FileHelper.open(attachment, monitor);
		} catch (PermissionDeniedException x) {
			// Permission and not-found failures are shown to the user; any other repository or
			// opening failure is only written to the plugin log.
			WorkItemUI.openPermissionDeniedDialog(Messages.AttachmentHyperlinkHandler_ATTACHMENT);
		} catch (ItemNotFoundException x) {
			WorkItemUI.openItemNotFoundDialog(Messages.AttachmentHyperlinkHandler_ATTACHMENT);
		} catch (TeamRepositoryException x) {
			WorkItemIDEUIPlugin.getDefault().log(Messages.AttachmentHyperlinkHandler_EXCEPTION_RESOLVING_ATTACHMENT, x);
		} catch (CoreException x) {
			WorkItemIDEUIPlugin.getDefault().log(Messages.AttachmentHyperlinkHandler_EXCEPTION_OPENING_ATTACHMENT, x);
		}
	}
	
	@Override
	public URIReference createHyperlink(Object object) {
		if (object instanceof IAttachmentHandle) {
			IAttachmentHandle handle = (IAttachmentHandle)object;
			ITeamRepository repo = (ITeamRepository)handle.getOrigin();
			// Capacity two matches the two properties requested below.
			Collection<String> propertyIds = new ArrayList<String>(2);
			propertyIds.add(IAttachment.NAME_PROPERTY);
			propertyIds.add(IAttachment.DESCRIPTION_PROPERTY);
			try {
				// Only the name and description are fetched, which is all the reference needs; no
				// progress monitor is passed.
				IAttachment attachment = (IAttachment)repo.itemManager().fetchPartialItem(handle, 0, propertyIds, null);
				if (attachment != null) {
					// The label is the attachment name, the description merges name and
					// description through the message pattern, and the target is an auditable URI
					// for the handle.
					return new URIReference(attachment.getName(),
							NLS.bind(Messages.AttachmentHyperlinkHandler_NAME_DESCRIPTION, 
									attachment.getName(),
									attachment.getDescription()), IAttachment.class.getName(),
							URIService.createAuditableURI((ITeamRepository)handle.getOrigin(), handle));
				}
			} catch (TeamRepositoryException e) {
				WorkItemIDEUIPlugin.getDefault().log(Messages.AttachmentHyperlinkHandler_EXCEPTION_RESOLVING_ATTACHMENT, e);
			}
		} else if (object instanceof ArtifactLink) {
			ArtifactLink link = (ArtifactLink)object;
			IReference reference = link.getReference();
			if (reference.isURIReference()) {
				IURIReference uriref = (IURIReference)reference;
				// A URI link has only its comment, so the comment serves as the label and fills
				// both slots of the name/description pattern.
				return new URIReference(uriref.getComment(), 
						NLS.bind(Messages.AttachmentHyperlinkHandler_NAME_DESCRIPTION,
								uriref.getComment(),
								uriref.getComment()), IAttachment.class.getName(),
								uriref.getURI());
			}
		}
		// Reached when the fetch fails or returns null, when an artifact link is not URI-based, or
		// for any other object.
		return super.createHyperlink(object);
	}
	
	@Override
	public boolean links(Object object) {
		// Every attachment handle and artifact link is claimed here, including links that
		// createHyperlink passes on to the superclass.
		if (object instanceof IAttachmentHandle) return true;
		else if (object instanceof ArtifactLink) return true;
		else return super.links(object);
	}

}
