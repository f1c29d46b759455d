// Stand-in for the team platform's hyperlinks (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core.hyperlinks;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ILog;
import com.ibm.team.foundation.common.URIReference;
import java.net.URI;
import java.util.List;
import team.platform.stubs.internal.Contributions;

public class Hyperlinks {

	/** The contributed handlers (team.platform.stubs.hyperlinkHandlers), in contribution order. */
	public static synchronized List<HyperlinkHandler> getHandlers() {
		if (fgHandlers == null)
			fgHandlers = Contributions.createAll("hyperlinkHandlers"); //$NON-NLS-1$
		return fgHandlers;
	}

	private static List<HyperlinkHandler> fgHandlers;

	/** The first handler that handles the URI, or null. */
	public static HyperlinkHandler findHandler(URI uri) {
		for (HyperlinkHandler handler : getHandlers())
			if (handler.handles(uri))
				return handler;
		return null;
	}

	/** The first handler that makes hyperlinks for the object, or null. */
	public static HyperlinkHandler findLinkingHandler(Object object) {
		for (HyperlinkHandler handler : getHandlers())
			if (handler.links(object))
				return handler;
		return null;
	}

	/** The hyperlink the first linking handler makes for the object, or null. */
	public static URIReference createHyperlink(Object object) {
		HyperlinkHandler handler = findLinkingHandler(object);
		return handler == null ? null : handler.createHyperlink(object);
	}

	/** Opens the URI with the first handler that handles it; logs when none does. */
	public static void openHyperlink(URI uri, ContextProvider context, String label) {
		HyperlinkHandler handler = uri == null ? null : findHandler(uri);
		if (handler == null) {
			ILog.of(Hyperlinks.class).log(new Status(IStatus.WARNING, Contributions.BUNDLE, "No handler opens " + (label != null ? label : String.valueOf(uri)))); //$NON-NLS-1$
			return;
		}
		handler.open(uri, context, new NullProgressMonitor());
	}
}
