/*
 * Adapts work item inputs (handles, resolved items, comments or plain strings) to the preview
 * framework's requests for text, HTML, titles and job info. Each content entry point first calls
 * resolve. resolve fetches a handle's work item or, on failure, returns a message string, which
 * the String branches then return or append. HTML for work items comes from
 * RestWorkItemHTMLGenerator for full previews and from WorkItemHTMLGenerator for hover tooltips. A
 * comment is rendered together with its containing work item.
 */
package com.ibm.team.workitem.ide.ui.internal.preview;

import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.preview.ResolveDomainAdapter;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EObject;

public class WorkItemDomainAdapter extends ResolveDomainAdapter {
	public String generateContentAsText(Object input) {
		try {
			// A permission failure returns the permission-denied text. Other resolve failures come
			// back as a message String, which the String branch below returns.
			input= resolve(input, IWorkItem.SMALL_PROFILE);
		} catch (PermissionDeniedException e) {
			return permissionDenied();
		}
		if (input instanceof IWorkItem) {
			return ((IWorkItem)input).getHTMLSummary().getPlainText();
		}
		if (input instanceof IComment) {
			return ((IComment)input).getHTMLContent().getPlainText();
		}
		if (input instanceof String) {
			return (String)input;
		}
		return ""; //$NON-NLS-1$
	}
	
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info) {
		generateContentAsHTML(head, body, input, info, new NullProgressMonitor());
	}
	
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info, IProgressMonitor monitor) {
		try {
			// Hover tooltips resolve with the profile WorkItemHTMLGenerator declares; other
			// previews use RestWorkItemHTMLGenerator's profile. The profile matches the generator
			// chosen below.
			input= resolve(input, info.isHoverTooltip ? WorkItemHTMLGenerator.REQUIRED_PROFILE : RestWorkItemHTMLGenerator.REQUIRED_PROFILE);
		} catch (PermissionDeniedException e) {
			body.append(permissionDenied());
			return;
		}
		if (input instanceof IWorkItem) {
			if (!info.isHoverTooltip) {
				new RestWorkItemHTMLGenerator().generate((IWorkItem)input, head, body, info, monitor);
			} else {
				new WorkItemHTMLGenerator((IWorkItem)input).generate(head, body, info);
			}
		}
		// A comment is rendered only when its EMF container is a work item; otherwise nothing is
		// appended.
		if (input instanceof IComment) {
			EObject container= ((EObject)input).eContainer();
			if (container instanceof IWorkItem) {
				new WorkItemHTMLGenerator((IWorkItem)container).generateComment(head, body, (IComment)input, info);
			}
		}
		if (input instanceof String) {
			body.append(input);
		}
	}

	public String generateTitle(Object input) {
		try {
			input= resolve(input, IWorkItem.SMALL_PROFILE);
		} catch (PermissionDeniedException e) {
			return permissionDenied();
		}
		if (input instanceof IWorkItem) {
			return WorkItemTextUtilities.getWorkItemText((IWorkItem)input);
			
		}
		return "";
	}
	
	/**
	 * Focus tooltips get an empty title.
	 */
	@Override
	public String generateTitle(Object input, IDomainAdapter.Info info) {
		// Focus tooltips skip the base title entirely.
		if (info.isFocusTooltip) return ""; //$NON-NLS-1$
		return super.generateTitle(input, info);
	}

	private Object resolve(Object input, ItemProfile itemProfile) throws PermissionDeniedException {
		// new items are not resolved
		if ((input instanceof IManagedItem) && ((IManagedItem)input).isNewItem()) {
			return input;
		}
		if (input instanceof IWorkItemHandle) {
			IWorkItemHandle wih= (IWorkItemHandle)input;
			try {
				ITeamRepository teamRepository= (ITeamRepository) wih.getOrigin();
				// A handle with no repository origin falls through to the could-not-resolve
				// message.
				if (teamRepository != null) {
					if (!teamRepository.loggedIn())
						return Messages.WorkItemDomainAdapter_NOT_LOGGED_IN;
					// Any non-zero error state counts as a connection failure, and no fetch is
					// tried.
					if (teamRepository.getErrorState() != 0)
						return Messages.WorkItemDomainAdapter_COULD_NOT_CONNECT;
					IWorkItemClient client= 
						(IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
					input= client.resolveWorkItem(wih, itemProfile, null);
					return input;
				}
			} catch (ItemNotFoundException e) {
			} catch (PermissionDeniedException e) {
				// Rethrown so callers show the permission-denied text instead of a resolve
				// message.
				throw e;
			} catch (TeamRepositoryException x) {
				WorkItemIDEUIPlugin.getDefault().log(Messages.WorkItemDomainAdapter_EXCEPTION_RESOLVING_WORKITEM, x);
			}
		} else if (input instanceof IComment) {
			return input;
		}
		// Also reached for any other input type, plain strings included, so callers receive this
		// message rather than the original string.
		return Messages.WorkItemDomainAdapter_COULD_NOT_RESOLVE;
	}

	public String generateJobInfo(Object input, IDomainAdapter.Info info) {

		// Hover tooltips get no job info (null).
		if (info.isHoverTooltip) {
			return null;
		}

		if (input instanceof IWorkItem) {
			IWorkItem workItem = (IWorkItem) input;
			// The item's own text is used only when both its id and summary are loaded; otherwise
			// the generic message is returned.
			if (workItem.isPropertySet(IWorkItem.ID_PROPERTY) && workItem.isPropertySet(IWorkItem.SUMMARY_PROPERTY)) {
				return NLS.bind(Messages.WorkItemDomainAdapter_RESOLVING, WorkItemTextUtilities.getWorkItemText(workItem));
			}
		}
		return Messages.WorkItemDomainAdapter_RESOLVING_WORKITEM;
	}

}
