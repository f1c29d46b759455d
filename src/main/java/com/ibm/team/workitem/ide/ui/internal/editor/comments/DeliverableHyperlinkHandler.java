/*
 * Handles hyperlinks whose URI names a deliverable. resolve turns such a URI into the item through
 * URIService. open2 resolves the deliverable, opens its artifact link if one works, and otherwise
 * opens the project area editor for deliverables. createHyperlink goes the other way: it fetches a
 * deliverable handle's name and description and builds a URIReference holding the item's absolute
 * URI.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class DeliverableHyperlinkHandler extends HyperlinkHandler {
	
	/**
	 * handles and resolves use the same test, comparing URIService.findItemType with
	 * IDeliverable.ITEM_TYPE, so they accept exactly the same URIs.
	 */
	public boolean handles(URI hyperlink) {
		return IDeliverable.ITEM_TYPE.equals(URIService.findItemType(hyperlink));
	}
	
	public boolean resolves(URI hyperlink) {
		return IDeliverable.ITEM_TYPE.equals(URIService.findItemType(hyperlink));
	}
	
	@Override
	public boolean links(Object object) {
		return (object instanceof IDeliverableHandle);
	}

	/**
	 * This variant wraps TeamRepositoryException in a CoreException with an ERROR status carrying
	 * its message and cause. The two-argument variant below passes a null monitor and lets the
	 * exception through.
	 */
	public Object resolve(URI hyperlink, ContextProvider contextProvider,
			IProgressMonitor monitor) throws CoreException {
		try {
			return URIService.resolveObject(hyperlink, monitor);
		} catch (TeamRepositoryException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", e //$NON-NLS-1$
					.getMessage(), e));
		}
	}
	
	public Object resolve(URI hyperlink, ContextProvider context)
			throws TeamRepositoryException {
		return URIService.resolveObject(hyperlink, null);
	}

	@Override
	public IStatus open2(URI hyperlink, ContextProvider context,
			IProgressMonitor monitor) {
		IDeliverable deliverable;
		
		try {
			// The returned repository is not kept; only the call and any TeamRepositoryException
			// it throws affect the result.
			URIService.getLoggedInTeamRepository(hyperlink, monitor);
			Object object = URIService.resolveObject(hyperlink, monitor);
			// A URI resolving to some other type yields an ERROR status instead of failing on the
			// cast.
			if (!(object instanceof IDeliverable))
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.DeliverableHyperlinkHandler_UNEXPECTED_TYPE); //$NON-NLS-1$

			deliverable = (IDeliverable) object;
			IItemHandle artifactHandle = deliverable.getArtifact();
			// The artifact is tried first through the generic Hyperlinks.open and is returned only
			// on an OK status. A null artifact, a null link or a failed open all fall through to
			// the project area editor.
			if (artifactHandle != null) { 
				URIReference artifactLink = Hyperlinks.create(artifactHandle, monitor);
				if (artifactLink != null) {
					IStatus status = Hyperlinks.open(artifactLink.getURI(), context, monitor);
					if (status.isOK())
						return status;
				}
			}
			
			// With no page found nothing is opened, yet OK is still returned.
			IWorkbenchPage page = findWorkbenchPage(context);
			if (page != null)
				EditorUtilities.openProjectAreaEditor(page, deliverable.getProjectArea(), "com.ibm.team.workitem.deliverable"); //$NON-NLS-1$

			return Status.OK_STATUS;
		} 
		catch (PermissionDeniedException e) {			
			// After the permission dialog, control reaches the final OK return, so callers see
			// success; other repository errors become an ERROR status.
			WorkItemUI.openPermissionDeniedDialog(Messages.DeliverableHyperlinkHandler_DELIVERABLE);		
		} catch (TeamRepositoryException e) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.DeliverableHyperlinkHandler_EXCEPTION_RESOLVING_DELIVERABLE, e); //$NON-NLS-1$
		}
		
		return Status.OK_STATUS;
	}

	@Override
	public void open(URI hyperlink, ContextProvider context, IProgressMonitor monitor) {
		// The status from open2 is discarded here.
		open2(hyperlink, context, monitor);
	}

	public void open(URI hyperlink, ContextProvider context) {
		open2(hyperlink, context, null);
	}
	
	@Override
	public URIReference createHyperlink(Object object, IProgressMonitor monitor) {
		IDeliverable deliverable;
		try {
			if (!(object instanceof IDeliverableHandle))
				return null;
			IDeliverableHandle deliverableHandle = (IDeliverableHandle)object;
			// The handle's origin is cast to ITeamRepository, so the handle must come from a
			// client repository.
			ITeamRepository repo = (ITeamRepository)deliverableHandle.getOrigin();
			IAuditableClient auditableClient = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);
			// The profile fetches only name and description, the two properties read below.
			ItemProfile<IDeliverable> profile = ItemProfile.createProfile(IDeliverable.ITEM_TYPE, new String[]{
					IDeliverable.NAME_PROPERTY, IDeliverable.DESCRIPTION_PROPERTY});
			deliverable = (IDeliverable)auditableClient.resolveAuditable(deliverableHandle, profile, monitor);
			
			// The URI is built from the handle and the repository URI, not from the fetched item.
			URI uri = Location.itemLocation(deliverableHandle, repo.getRepositoryURI()).toAbsoluteUri();
			// The name serves as the label; the second argument binds the name with the
			// description's plain text.
			return new URIReference(deliverable.getName(), 
					NLS.bind(Messages.DeliverableHyperlinkHandler_NAME_DESCRIPTION, 
							deliverable.getName(), deliverable.getHTMLDescription().getPlainText()), 
					IDeliverable.class.getName(), uri);
		} catch (TeamRepositoryException e) {
			// On a repository error the exception is logged and null is returned, as for a
			// non-deliverable object.
			WorkItemIDEUIPlugin.getDefault().log(Messages.DeliverableHyperlinkHandler_EXCEPTION_RESOLVING_DELIVERABLE, e);
		}
		return null;
	}
	
	@Override
	public URIReference createHyperlink(Object object) {
		return createHyperlink(object, null);
	}

	/**
	 * Unlike the page lookup in DefaultHyperlinkHandler, a workbench page in the context is not
	 * used directly. Only a Shell, or a window's shell, is passed on to Util.getWorkbenchPage.
	 */
	private static IWorkbenchPage findWorkbenchPage(ContextProvider context) {
		Shell shell = null;
		if (context != null) {
			Object obj = context.findUIContext();
			if (obj instanceof Shell)
				shell = (Shell) obj;
			else if (obj instanceof IWorkbenchWindow)
				shell = ((IWorkbenchWindow) obj).getShell();
		}
		return Util.getWorkbenchPage(shell);
	}
	
}
