// Stand-in for the team platform's item handle aware hash set (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

public class ItemHandleAwareHashSet<T> extends java.util.HashSet<T> {

	// Stand-in: a set in which two item handles (or items) are the same element when they have the same item id.
	private static final long serialVersionUID = 1L;

	private final Map<UUID, T> fByItemId = new HashMap<UUID, T>();

	public ItemHandleAwareHashSet() {
		super();
	}

	public ItemHandleAwareHashSet(Collection<? extends T> elements) {
		super();
		addAll(elements);
	}

	private static UUID itemId(Object o) {
		return o instanceof IItemHandle ? ((IItemHandle) o).getItemId() : null;
	}

	@Override
	public boolean add(T e) {
		UUID id = itemId(e);
		if (id == null)
			return super.add(e);
		if (fByItemId.containsKey(id))
			return false;
		fByItemId.put(id, e);
		return super.add(e);
	}

	@Override
	public boolean contains(Object o) {
		UUID id = itemId(o);
		return id == null ? super.contains(o) : fByItemId.containsKey(id);
	}

	@Override
	public boolean remove(Object o) {
		UUID id = itemId(o);
		if (id == null)
			return super.remove(o);
		T stored = fByItemId.remove(id);
		return stored != null && super.remove(stored);
	}

	@Override
	public void clear() {
		fByItemId.clear();
		super.clear();
	}

	@Override
	public Iterator<T> iterator() {
		final Iterator<T> iterator = super.iterator();
		return new Iterator<T>() {
			private T fCurrent;

			public boolean hasNext() {
				return iterator.hasNext();
			}

			public T next() {
				return fCurrent = iterator.next();
			}

			public void remove() {
				iterator.remove();
				UUID id = itemId(fCurrent);
				if (id != null)
					fByItemId.remove(id);
			}
		};
	}

	public List<T> toList() {
		return new ArrayList<T>(this);
	}
}
