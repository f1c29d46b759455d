// Stand-in for the team platform's extension registries: reads the contributions to the stand-in bundle's extension points.
package team.platform.stubs.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;

/** The extension points are declared (and documented) in stubs/plugin.xml. */
public final class Contributions {

	public static final String BUNDLE = "team.platform.stubs"; //$NON-NLS-1$

	private Contributions() {
	}

	/** The elements contributed to the extension point team.platform.stubs.&lt;point&gt;. */
	public static List<IConfigurationElement> elements(String point) {
		List<IConfigurationElement> result = new ArrayList<IConfigurationElement>();
		if (Platform.getExtensionRegistry() != null)
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(BUNDLE, point))
				result.add(e);
		return result;
	}

	/** The object of the element's "class" attribute, or null (logged) when it cannot be made. */
	public static Object create(IConfigurationElement element) {
		try {
			return element.createExecutableExtension("class"); //$NON-NLS-1$
		} catch (CoreException e) {
			ILog.of(Contributions.class).log(e.getStatus());
			return null;
		}
	}

	/** The objects of all elements of the extension point, in contribution order. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> createAll(String point) {
		List<T> result = new ArrayList<T>();
		for (IConfigurationElement e : elements(point)) {
			Object o = create(e);
			if (o != null)
				result.add((T) o);
		}
		return result;
	}
}
