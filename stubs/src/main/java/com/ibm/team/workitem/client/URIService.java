// Stand-in for the team platform's uri service (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import java.net.URI;
import org.eclipse.core.runtime.IProgressMonitor;

public class URIService {

	/*
	 * Item URIs are the locations of com.ibm.team.repository.common.Location; a comment of a work
	 * item is the work item's URI with the fragment "comment" + its index in the work item's comments.
	 */
	private static final String COMMENT = "comment"; //$NON-NLS-1$

	/** The URI of an item (a handle or an item) of the repository. */
	public static URI createAuditableURI(ITeamRepository repository, Object item) {
		return Location.itemLocation((IItemHandle) item, repository.getRepositoryURI()).toAbsoluteUri();
	}

	/** The URI of the work item with the given number. */
	public static URI createWorkItemURI(ITeamRepository repository, int id) {
		return URI.create(repository.getRepositoryURI() + "resource/itemName/" + IWorkItem.ITEM_TYPE.getNamespaceURI() + "." + IWorkItem.ITEM_TYPE.getName() + "/" + id); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The URI of the comment at the index of the work item's comments. */
	public static URI createWorkItemCommentURI(IWorkItemHandle workItem, int index) {
		return Location.itemLocation(workItem, ((ITeamRepository) workItem.getOrigin()).getRepositoryURI(), null, COMMENT + index).toAbsoluteUri();
	}

	/** The repository of the URI, or null. */
	public static ITeamRepository findTeamRepository(URI uri) {
		return ClientURIUtils.findTeamRepository(uri);
	}

	/** The item type of an item URI, or null (also for a URI that is no item URI). */
	public static IItemType findItemType(URI uri) {
		try {
			return Location.location(uri).getItemType();
		} catch (TeamRepositoryException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The logged-in repository of the URI; refused when there is none or it is not logged in. */
	public static ITeamRepository getLoggedInTeamRepository(URI uri, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = findTeamRepository(uri);
		if (repository == null)
			throw new TeamRepositoryException("No repository for " + uri); //$NON-NLS-1$
		if (!repository.loggedIn())
			throw new TeamRepositoryException("Not logged in to " + repository.getRepositoryURI()); //$NON-NLS-1$
		return repository;
	}

	/** A handle (with the repository as origin) of the item of an item id URI, else null. */
	public static IItemHandle resolveItemHandle(URI uri) {
		try {
			IItemHandle handle = Location.location(uri).getItemHandle();
			ITeamRepository repository = findTeamRepository(uri);
			if (handle == null || repository == null)
				return null;
			((ItemHandle) handle).setOrigin(repository);
			return handle;
		} catch (TeamRepositoryException e) {
			return null;
		}
	}

	/**
	 * The current state of the URI's item (by item id, or by number or user id), or the comment of a
	 * comment URI; null for a URI that is no item URI. Refused when the item does not exist.
	 */
	public static Object resolveObject(URI uri, IProgressMonitor monitor) throws TeamRepositoryException {
		Location location = Location.location(uri);
		if (!location.isItem())
			return null;
		TeamRepository repository = (TeamRepository) getLoggedInTeamRepository(uri, monitor);
		Object item = null;
		if (location.isNamed()) {
			for (Object candidate : repository.store().all(location.getItemType())) {
				String name = candidate instanceof IWorkItem ? String.valueOf(((IWorkItem) candidate).getId())
						: candidate instanceof IAttachment ? String.valueOf(((IAttachment) candidate).getId())
						: candidate instanceof IContributor ? ((IContributor) candidate).getUserId() : null;
				if (location.getNamedId().equals(name))
					item = candidate;
			}
			if (item == null)
				throw new ItemNotFoundException(uri.toString());
		} else {
			item = repository.store().fetch(location.getItemHandle());
		}
		String fragment = uri.getFragment();
		if (item instanceof com.ibm.team.workitem.common.internal.model.WorkItem && fragment != null && fragment.startsWith(COMMENT)) {
			java.util.List<?> comments = ((com.ibm.team.workitem.common.internal.model.WorkItem) item).getInternalComments();
			try {
				return comments.get(Integer.parseInt(fragment.substring(COMMENT.length())));
			} catch (RuntimeException e) {
				throw new ItemNotFoundException(uri.toString());
			}
		}
		return item;
	}
}
