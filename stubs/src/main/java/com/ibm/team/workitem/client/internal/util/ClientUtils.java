// Stand-in for the team platform's client utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal.util;

public class ClientUtils {

	/**
	 * The URI a reference points to, absolute: a URI relative to the repository (resource/...) is
	 * taken relative to the repository URI; null when the reference makes none.
	 */
	public static java.net.URI createURI(String repositoryURI, com.ibm.team.links.common.IReference reference) {
		java.net.URI uri = reference.createURI();
		if (uri == null || uri.isAbsolute() || repositoryURI == null)
			return uri;
		return java.net.URI.create(repositoryURI.endsWith("/") ? repositoryURI : repositoryURI + "/").resolve(uri); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The client library of the repository that the item (handle) comes from. */
	public static Object getClientLibrary(Object item, Class<?> library) {
		return ((com.ibm.team.repository.client.ITeamRepository) ((com.ibm.team.repository.common.IItemHandle) item).getOrigin()).getClientLibrary(library);
	}

	/**
	 * The client library of the given interface of the repository that holds the item (its
	 * origin, else the stand-in repository whose store has the item).
	 */
	public static Object getClientLibrary(com.ibm.team.repository.common.IItemHandle item, Class<?> clientLibrary) {
		Object origin = item.getOrigin();
		if (!(origin instanceof com.ibm.team.repository.client.ITeamRepository)) {
			for (com.ibm.team.repository.client.internal.TeamRepository repository : team.platform.stubs.internal.TeamRepositoryData.getRepositories())
				if (repository.store().current(item.getItemId()) != null)
					origin = repository;
		}
		return origin instanceof com.ibm.team.repository.client.ITeamRepository ? ((com.ibm.team.repository.client.ITeamRepository) origin).getClientLibrary(clientLibrary) : null;
	}

	/** The monitor, or a monitor that does nothing for null. */
	public static org.eclipse.core.runtime.IProgressMonitor getProgressMonitor(org.eclipse.core.runtime.IProgressMonitor monitor) {
		return monitor != null ? monitor : new org.eclipse.core.runtime.NullProgressMonitor();
	}

	/**
	 * The handle of the item a reference points to: the referenced item of an item reference, or
	 * the item of a URI reference whose URI is an item location (by item id) in the repository of
	 * the given URI; null otherwise.
	 */
	public static com.ibm.team.repository.common.IItemHandle findItemHandle(String repositoryURI, com.ibm.team.links.common.IReference reference) {
		if (reference instanceof com.ibm.team.links.common.IItemReference)
			return ((com.ibm.team.links.common.IItemReference) reference).getReferencedItem();
		java.net.URI uri = reference == null ? null : createURI(repositoryURI, reference);
		if (uri == null)
			return null;
		try {
			com.ibm.team.repository.common.Location location = com.ibm.team.repository.common.Location.location(uri);
			if (!location.isItem() || location.isNamed() || repositoryURI == null)
				return null;
			String repo = location.getRepoUri();
			if (!stripSlash(repo).equals(stripSlash(repositoryURI)))
				return null;
			return location.getItemHandle();
		} catch (com.ibm.team.repository.common.TeamRepositoryException e) {
			return null;
		}
	}

	private static String stripSlash(String uri) {
		return uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri; //$NON-NLS-1$
	}
}
