// Stand-in for the team platform's item uri (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class ItemURI {

	/** A handle (origin: the client's repository) of the item of an item URI (by item id or by number or name); null for other URIs. */
	public static com.ibm.team.repository.common.IItemHandle resolveItemHandle(com.ibm.team.workitem.client.IAuditableClient client, java.net.URI uri) throws com.ibm.team.repository.common.TeamRepositoryException {
		com.ibm.team.repository.common.Location location = com.ibm.team.repository.common.Location.location(uri);
		if (!location.isItem())
			return null;
		com.ibm.team.repository.common.IItemHandle handle = location.getItemHandle();
		if (handle == null) {
			Object item = com.ibm.team.workitem.client.URIService.resolveObject(uri, null);
			return item instanceof com.ibm.team.repository.common.IItem ? ((com.ibm.team.repository.common.IItem) item).getItemHandle() : null;
		}
		((com.ibm.team.repository.common.model.ItemHandle) handle).setOrigin(client.getTeamRepository());
		return handle;
	}

	/** The URI of the item (a handle or an item) in the repository with the URI. */
	public static java.net.URI generateAuditableURI(String repositoryURI, Object item) {
		return com.ibm.team.repository.common.Location.itemLocation((com.ibm.team.repository.common.IItemHandle) item, repositoryURI).toAbsoluteUri();
	}
}
