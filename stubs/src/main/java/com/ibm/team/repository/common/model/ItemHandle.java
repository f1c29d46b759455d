// Stand-in for the team platform's item handle (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import org.eclipse.core.runtime.Platform;

public class ItemHandle extends org.eclipse.emf.ecore.impl.MinimalEObjectImpl.Container implements com.ibm.team.repository.common.IItemHandle {

	// The stand-in repository's items and handles (see team.platform.stubs.internal.TeamRepositoryData).
	private IItemType fItemType;
	private UUID fItemId;
	private UUID fStateId;
	private Object fOrigin;

	/** Gives a new handle or item its identity; called by the item types (ItemTypeImpl). */
	public void initHandle(IItemType itemType, UUID itemId, UUID stateId, Object origin) {
		fItemType = itemType;
		fItemId = itemId;
		fStateId = stateId;
		fOrigin = origin;
	}

	public UUID getItemId() {
		return fItemId;
	}

	public UUID getStateId() {
		return fStateId;
	}

	public boolean hasStateId() {
		return fStateId != null;
	}

	public Object getOrigin() {
		return fOrigin;
	}

	public void setOrigin(Object origin) {
		fOrigin = origin;
	}

	public IItemType getItemType() {
		return fItemType;
	}

	public boolean sameItemId(IItemHandle other) {
		return other != null && fItemId != null && fItemId.equals(other.getItemId());
	}

	public boolean sameStateId(IItemHandle other) {
		return other != null && fStateId != null && fStateId.equals(other.getStateId());
	}

	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(this))
			return adapter.cast(this);
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public String toString() {
		return (fItemType == null ? "Item" : fItemType.getName()) + "(" + fItemId + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
