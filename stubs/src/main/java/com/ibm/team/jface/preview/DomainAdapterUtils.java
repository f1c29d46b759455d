// Stand-in for the team platform's domain adapter utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.preview;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.eclipse.core.runtime.IConfigurationElement;
import team.platform.stubs.internal.Contributions;

public class DomainAdapterUtils {

	/**
	 * The adapter contributed (team.platform.stubs.domainAdapters) for the first of the object's types
	 * that an adapter names as its objectClass: its class first, then its superclasses and interfaces.
	 * Null when none.
	 */
	public static IDomainAdapter getDomainAdapter(Object object) {
		if (object == null)
			return null;
		List<IConfigurationElement> elements = Contributions.elements("domainAdapters"); //$NON-NLS-1$
		for (Class<?> type : types(object.getClass()))
			for (IConfigurationElement e : elements)
				if (type.getName().equals(e.getAttribute("objectClass"))) //$NON-NLS-1$
					return (IDomainAdapter) Contributions.create(e);
		return null;
	}

	private static Set<Class<?>> types(Class<?> type) {
		Set<Class<?>> result = new LinkedHashSet<Class<?>>();
		List<Class<?>> todo = new ArrayList<Class<?>>();
		todo.add(type);
		while (!todo.isEmpty()) {
			Class<?> t = todo.remove(0);
			if (t != null && result.add(t)) {
				todo.add(t.getSuperclass());
				for (Class<?> i : t.getInterfaces())
					todo.add(i);
			}
		}
		return result;
	}
}
