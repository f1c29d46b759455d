// Stand-in for the team platform's location (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public class Location {

	/*
	 * The URI of an item of a repository: <repository URI>resource/itemOid/<namespace>.<type>/<item id>,
	 * or, for items that have a number or a name (work items, attachments, users),
	 * <repository URI>resource/itemName/<namespace>.<type>/<number or name>; optionally with a query
	 * and a fragment. Any other URI is a location of no item.
	 */
	private static final String RESOURCE = "resource/"; //$NON-NLS-1$
	private static final String ITEM_OID = "itemOid"; //$NON-NLS-1$
	private static final String ITEM_NAME = "itemName"; //$NON-NLS-1$

	private final String fRepoUri;
	private final IItemType fItemType;
	private final String fItemId;
	private final String fNamedId;
	private final String fQuery;
	private final String fFragment;
	private final java.net.URI fOther;

	private Location(String repoUri, IItemType itemType, String itemId, String namedId, String query, String fragment, java.net.URI other) {
		fRepoUri = repoUri == null ? "" : repoUri; //$NON-NLS-1$
		fItemType = itemType;
		fItemId = itemId;
		fNamedId = namedId;
		fQuery = query;
		fFragment = fragment;
		fOther = other;
	}

	/** Reads a URI; an item URI whose item type is unknown is refused. */
	public static Location location(java.net.URI uri) throws TeamRepositoryException {
		if (uri == null)
			throw new IllegalArgumentException("null URI"); //$NON-NLS-1$
		String path = uri.isOpaque() ? null : uri.getRawPath();
		int r = path == null ? -1 : path.indexOf(RESOURCE);
		if (r < 0 || (r > 0 && path.charAt(r - 1) != '/'))
			return new Location(null, null, null, null, null, null, uri);
		String[] segments = path.substring(r + RESOURCE.length()).split("/"); //$NON-NLS-1$
		if (segments.length != 3 || !(ITEM_OID.equals(segments[0]) || ITEM_NAME.equals(segments[0])))
			return new Location(null, null, null, null, null, null, uri);
		int dot = segments[1].lastIndexOf('.');
		IItemType type = dot < 0 ? null : IItemType.IRegistry.INSTANCE.getItemType(segments[1].substring(dot + 1), segments[1].substring(0, dot));
		if (type == null)
			throw new TeamRepositoryException("Unknown item type in " + uri); //$NON-NLS-1$
		String repoUri = uri.toString();
		repoUri = repoUri.substring(0, repoUri.indexOf(path) + r);
		String id = java.net.URLDecoder.decode(segments[2], java.nio.charset.StandardCharsets.UTF_8);
		boolean named = ITEM_NAME.equals(segments[0]);
		return new Location(repoUri, type, named ? null : id, named ? id : null, uri.getRawQuery(), uri.getRawFragment(), null);
	}

	public static Location itemLocation(IItemHandle item, String repoUri) {
		return itemLocation(item, repoUri, null, null);
	}

	public static Location itemLocation(IItemHandle item, String repoUri, String query, String fragment) {
		return new Location(repoUri, item.getItemType(), item.getItemId().getUuidValue(), null, query, fragment, null);
	}

	/** The location by number or name (work items, attachments, users); by item id for other items. */
	public static Location namedLocation(IItemHandle item, String repoUri) {
		return namedLocation(item, repoUri, null, null);
	}

	public static Location namedLocation(IItemHandle item, String repoUri, String query, String fragment) {
		String name = null;
		if (item instanceof com.ibm.team.workitem.common.model.IWorkItem && ((com.ibm.team.workitem.common.model.IWorkItem) item).getId() > 0)
			name = String.valueOf(((com.ibm.team.workitem.common.model.IWorkItem) item).getId());
		else if (item instanceof com.ibm.team.workitem.common.model.IAttachment && ((com.ibm.team.workitem.common.model.IAttachment) item).getId() > 0)
			name = String.valueOf(((com.ibm.team.workitem.common.model.IAttachment) item).getId());
		else if (item instanceof IContributor)
			name = ((IContributor) item).getUserId();
		if (name == null)
			return itemLocation(item, repoUri, query, fragment);
		return new Location(repoUri, item.getItemType(), null, name, query, fragment, null);
	}

	/** True for the location of an item (by id or by name). */
	public boolean isItem() {
		return fItemType != null;
	}

	public boolean isNamed() {
		return fNamedId != null;
	}

	/** The number or name of a named location, else null. */
	public String getNamedId() {
		return fNamedId;
	}

	/** The repository URI (with its trailing slash) the location is in; "" for a relative or non-item URI. */
	public String getRepoUri() {
		return fRepoUri;
	}

	public IItemType getItemType() {
		return fItemType;
	}

	/** A handle of the item of an item id location (origin not set), else null. */
	public IItemHandle getItemHandle() {
		if (fItemType == null || fItemId == null)
			return null;
		return fItemType.createItemHandle(UUID.valueOf(fItemId), null);
	}

	/** The URI without the repository part, e.g. resource/itemOid/com.ibm.team.workitem.WorkItem/_wi1. */
	public java.net.URI toRelativeUri() {
		if (fOther != null)
			return fOther;
		StringBuilder b = new StringBuilder(RESOURCE).append(isNamed() ? ITEM_NAME : ITEM_OID).append('/');
		b.append(fItemType.getNamespaceURI()).append('.').append(fItemType.getName()).append('/');
		b.append(java.net.URLEncoder.encode(isNamed() ? fNamedId : fItemId, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20")); //$NON-NLS-1$ //$NON-NLS-2$
		if (fQuery != null)
			b.append('?').append(fQuery);
		if (fFragment != null)
			b.append('#').append(fFragment);
		return java.net.URI.create(b.toString());
	}

	public java.net.URI toAbsoluteUri() {
		if (fOther != null)
			return fOther;
		String repo = fRepoUri.isEmpty() || fRepoUri.endsWith("/") ? fRepoUri : fRepoUri + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		return java.net.URI.create(repo + toRelativeUri());
	}

	@Override
	public String toString() {
		return toAbsoluteUri().toString();
	}

	/** The location of a link (a stored link item). */
	public static Location itemLocation(com.ibm.team.links.common.ILink link, String repoUri) {
		return itemLocation((IItemHandle) link, repoUri);
	}
}
