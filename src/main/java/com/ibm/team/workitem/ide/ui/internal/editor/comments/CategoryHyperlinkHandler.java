/*
 * Resolves category URIs, opens the categories page of the owning project area editor for them,
 * and builds hyperlink references for category handles. handles and resolves accept a URI only
 * when URIService reports the category item type, and links accepts only ICategoryHandle. open2
 * resolves the item, finds a workbench page from the context's UI object, and opens the editor on
 * the page id that CategoryPageFactory registers. Both open overloads forward to open2 and drop
 * its status. createHyperlink resolves the name and description through the auditable client and
 * targets an absolute item URI.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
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

public class CategoryHyperlinkHandler extends HyperlinkHandler {

	@Override
	public boolean handles(URI uri) {
		return ICategory.ITEM_TYPE.equals(URIService.findItemType(uri));
	}

	@Override
	public boolean resolves(URI uri) {
		return ICategory.ITEM_TYPE.equals(URIService.findItemType(uri));
	}
	
    public boolean links(Object object) {
    	return object instanceof ICategoryHandle;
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
	public Object resolve(URI uri, ContextProvider context) throws TeamRepositoryException {		
		return URIService.resolveObject(uri, null);
	}
	
	@Override
	public IStatus open2(URI uri, ContextProvider context, IProgressMonitor monitor) {
		try {
			URIService.getLoggedInTeamRepository(uri, monitor);
			Object object = URIService.resolveObject(uri, monitor);
			if (!(object instanceof ICategory)) {
				// A URI that resolves to something other than a category is reported as an error
				// status and nothing is opened.
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.CategoryHyperlinkHandler_UNEXPECTED_TYPE); //$NON-NLS-1$
			}
			ICategory category = (ICategory)object;
			IWorkbenchPage page = findWorkbenchPage(context);
			// When no page is found, nothing opens, yet OK is still returned.
			if (page != null) {
				// Matches CategoryPageFactory.PAGE_ID, so the editor opens on the categories page
				// of the category's project area.
				EditorUtilities.openProjectAreaEditor(page, category.getProjectArea(), "com.ibm.team.workitem.category"); //$NON-NLS-1$
			}
		} catch (PermissionDeniedException x) {
			// After the dialog, control falls through to return OK; other repository failures
			// return an error status instead.
			WorkItemUI.openPermissionDeniedDialog(Messages.CategoryHyperlinkHandler_FILED_AGAINST);
		} catch (TeamRepositoryException x) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.CategoryHyperlinkHandler_EXCEPTION_RESOLVE, x); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	@Override
	public void open(URI uri, ContextProvider context, IProgressMonitor resolverMonitor)
	{
		// The status from open2 is discarded, so callers of open never see a failure.
		open2(uri, context, resolverMonitor);
	}
	
	public void open(URI uri, ContextProvider context) {
		open2(uri, context, null);
	}

	
	@Override
	public URIReference createHyperlink(Object object, IProgressMonitor progressMonitor) {
		try {
			// Unlike the attachment handler, other objects yield null rather than the superclass
			// reference.
			if (!(object instanceof ICategoryHandle)) {
				return null;
			}
			ICategoryHandle handle = (ICategoryHandle)object;
			ITeamRepository repo = (ITeamRepository)handle.getOrigin();
			IAuditableClient auditableClient = (IAuditableClient)repo.getClientLibrary(IAuditableClient.class);
			// The profile asks only for the name and description used below.
			ItemProfile<ICategory> profile = ItemProfile.createProfile(ICategory.ITEM_TYPE,
					ICategory.NAME_PROPERTY, ICategory.DESCRIPTION_PROPERTY);
			ICategory category = auditableClient.resolveAuditable(handle, profile, progressMonitor);
			// The link target is the handle's item location under the repository URI, made
			// absolute.
			URI uri = Location.itemLocation(handle, repo.getRepositoryURI()).toAbsoluteUri();
			// The description is stored as HTML and is flattened to plain text before it is bound
			// into the name/description pattern.
			return new URIReference(category.getName(), 
							NLS.bind(Messages.CategoryHyperlinkHandler_NAME_DESCRIPTION, category.getName(),
									category.getHTMLDescription().getPlainText()),
									ICategory.class.getName(), uri);
		} catch (TeamRepositoryException x) {
			WorkItemIDEUIPlugin.getDefault().log(Messages.CategoryHyperlinkHandler_EXCEPTION_RESOLVE, x);
		}
		// Reached after a logged failure; no reference is built.
		return null;
	}

	@Override
	public URIReference createHyperlink(Object object) {
		return createHyperlink(object, null);
	}

	
	/**
	 * The context's UI object may be a Shell or a workbench window, whose shell is used. For any
	 * other object or a null context, the shell passed on stays null.
	 */
	private static IWorkbenchPage findWorkbenchPage(ContextProvider context) {
		Shell shell = null;
		if (context != null) {
			Object uiCtx = context.findUIContext();
			if (uiCtx instanceof Shell)
				shell = (Shell) uiCtx;
			else if (uiCtx instanceof IWorkbenchWindow)
				shell = ((IWorkbenchWindow) uiCtx).getShell();
		}
		return Util.getWorkbenchPage(shell);
	}

}
