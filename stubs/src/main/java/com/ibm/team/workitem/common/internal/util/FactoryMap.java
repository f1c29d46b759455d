// Stand-in for the team platform's factory map (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import java.util.HashMap;
import java.util.Map;

public class FactoryMap<T> {

	// Stand-in: classes registered by id, instantiated (public no-argument constructor) on request.
	private final Map<String, Class<? extends T>> fClasses = new HashMap<String, Class<? extends T>>();

	public void put(String id, Class<? extends T> type) {
		fClasses.put(id, type);
	}

	/** A new instance of the class registered under the id, or null when none is. */
	public T create(String id) {
		Class<? extends T> type = fClasses.get(id);
		if (type == null)
			return null;
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
