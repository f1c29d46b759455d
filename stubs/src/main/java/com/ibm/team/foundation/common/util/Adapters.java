// Stand-in for the team platform's adapters (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common.util;

public class Adapters {

	// Stand-in: adapts objects through their getAdapter or the adapter manager.
	public static <T> T getAdapter(Object object, Class<T> adapter) {
		if (adapter.isInstance(object))
			return adapter.cast(object);
		if (object instanceof org.eclipse.core.runtime.IAdaptable) {
			T result = ((org.eclipse.core.runtime.IAdaptable) object).getAdapter(adapter);
			if (result != null)
				return result;
		}
		Object result = org.eclipse.core.runtime.Platform.getAdapterManager().loadAdapter(object, adapter.getName());
		return adapter.isInstance(result) ? adapter.cast(result) : null;
	}
}
