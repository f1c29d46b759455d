// Stand-in for the team platform's item handle aware hash map (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class ItemHandleAwareHashMap<T, U> extends java.util.HashMap<T,U> {

	// Stand-in: a map in which two item handles (or items) are the same key when they have the same item id.
	private static final long serialVersionUID = 1L;

	/** The key stored for the same item as the key, else the key itself. */
	private Object stored(Object key) {
		if (key instanceof com.ibm.team.repository.common.IItemHandle)
			for (T k : keySet())
				if (k instanceof com.ibm.team.repository.common.IItemHandle && ((com.ibm.team.repository.common.IItemHandle) k).sameItemId((com.ibm.team.repository.common.IItemHandle) key))
					return k;
		return key;
	}

	@Override
	public U put(T key, U value) {
		U old = super.remove(stored(key));
		super.put(key, value);
		return old;
	}

	@Override
	public U get(Object key) {
		return super.get(stored(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(stored(key));
	}

	@Override
	public U remove(Object key) {
		return super.remove(stored(key));
	}
}
