// Stand-in for the team platform's auditable (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.IAuditable;

public abstract class Auditable extends ItemHandle implements IAuditable {

	/*
	 * The stand-in repository keeps every property of an item in one map, keyed by the property
	 * name (e.g. IWorkItem.SUMMARY_PROPERTY); the item classes' getters and setters read and write it.
	 * Items that the repository stores are frozen; changes go through getWorkingCopy().
	 */
	private final Map<String, Object> fProperties = new LinkedHashMap<String, Object>();
	private boolean fWorkingCopy;
	private boolean fNewItem;
	private boolean fFrozen;
	private UUID fWorkingCopyPredecessor;

	public UUID getWorkingCopyPredecessor() {
		return fWorkingCopyPredecessor;
	}

	public boolean isWorkingCopy() {
		return fWorkingCopy;
	}

	public boolean isNewItem() {
		return fNewItem;
	}

	public boolean isComplete() {
		return true;
	}

	public IItem getWorkingCopy() {
		Auditable copy = copy();
		copy.fWorkingCopy = true;
		copy.fWorkingCopyPredecessor = getStateId();
		return copy;
	}

	public IItemHandle getItemHandle() {
		ItemHandle handle = (ItemHandle) getItemType().createItemHandle(getItemId(), getStateId());
		handle.setOrigin(getOrigin());
		return handle;
	}

	/** The value of a property, or null (stand-in plumbing, see above). */
	public Object getProperty(String name) {
		return fProperties.get(name);
	}

	/** Sets a property; a frozen (stored, shared) item refuses. The property listener hears of it. */
	public void setProperty(String name, Object value) {
		if (fFrozen)
			throw new IllegalStateException("Item is not a working copy: " + this); //$NON-NLS-1$
		fProperties.put(name, value);
		if (fPropertyListener != null)
			fPropertyListener.accept(name);
	}

	private java.util.function.Consumer<String> fPropertyListener;

	/** Told the name of each property set on this item (e.g. by the working copy that holds it); not copied. */
	public void setPropertyListener(java.util.function.Consumer<String> listener) {
		fPropertyListener = listener;
	}

	/** The list held by a list property, created empty on first use; read-only when the item is frozen. */
	@SuppressWarnings("unchecked")
	public <T> List<T> getListProperty(String name) {
		Object value = fProperties.get(name);
		if (value == null) {
			value = new ArrayList<T>();
			if (!fFrozen)
				fProperties.put(name, value);
		}
		return fFrozen ? java.util.Collections.unmodifiableList((List<T>) value) : (List<T>) value;
	}

	public Map<String, Object> getProperties() {
		return fProperties;
	}

	/** A deep copy of the properties under the same identity (not frozen, not a working copy). */
	public Auditable copy() {
		try {
			Auditable copy = getClass().getDeclaredConstructor().newInstance();
			copy.initHandle(getItemType(), getItemId(), getStateId(), getOrigin());
			for (Map.Entry<String, Object> e : fProperties.entrySet())
				copy.fProperties.put(e.getKey(), copyValue(e.getValue()));
			copy.fNewItem = fNewItem;
			copied(copy);
			return copy;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hook for item classes whose values point back at the item (e.g. comments). */
	protected void copied(Auditable copy) {
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object copyValue(Object value) {
		if (value instanceof List)
			return new ArrayList((List) value);
		if (value instanceof Map)
			return new HashMap((Map) value);
		return value;
	}

	/** Called by the stand-in repository on the state it stores: new state id, frozen, no longer new. */
	public void stored(UUID stateId, Object origin) {
		initHandle(getItemType(), getItemId(), stateId, origin);
		fWorkingCopy = false;
		fNewItem = false;
		fWorkingCopyPredecessor = null;
		fFrozen = true;
	}

	/** Marks an item made by IItemType.createItem: a new working copy. */
	public void created() {
		fWorkingCopy = true;
		fNewItem = true;
	}
}
