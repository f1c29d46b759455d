// Stand-in for the team platform's configuration item (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.workitem.common.model.Identifier;
public class ConfigurationItem {

	/*
	 * A configuration item of a project area's process configuration: a work item type or an
	 * enumeration literal. It has a string identifier, an identifier of its item type, a display
	 * name, an icon and may be archived.
	 */
	private final String fIdentifier;
	private final Identifier<?> fIdentifier2;
	private final String fDisplayName;
	private final java.net.URL fIconURL;
	private final boolean fArchived;

	protected ConfigurationItem() {
		this(null, null, null, null, false);
	}

	protected <T> ConfigurationItem(Class<T> type, String identifier, String displayName, java.net.URL iconURL, boolean archived) {
		fIdentifier = identifier;
		fIdentifier2 = type == null || identifier == null ? null : Identifier.create(type, identifier);
		fDisplayName = displayName;
		fIconURL = iconURL;
		fArchived = archived;
	}

	public String getIdentifier() {
		return fIdentifier;
	}

	/** The identifier typed with the item's kind (e.g. Identifier of ILiteral), as attributes store it. */
	public Identifier<?> getIdentifier2() {
		return fIdentifier2;
	}

	public String getDisplayName() {
		return fDisplayName;
	}

	public java.net.URL getIconURL() {
		return fIconURL;
	}

	public boolean isArchived() {
		return fArchived;
	}

	/** Items of one kind are the same item when they have the same identifier (each read of the configuration makes new objects). */
	@Override
	public boolean equals(Object obj) {
		return obj == this || obj != null && obj.getClass() == getClass() && getIdentifier2() != null && getIdentifier2().equals(((ConfigurationItem) obj).getIdentifier2());
	}

	@Override
	public int hashCode() {
		return getIdentifier2() == null ? super.hashCode() : getIdentifier2().hashCode();
	}
}
