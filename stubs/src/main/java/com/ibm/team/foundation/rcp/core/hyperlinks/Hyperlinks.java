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
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.CoreException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

public class Hyperlinks {

	/** The contributed handlers (team.platform.stubs.hyperlinkHandlers), in contribution order, those marked default="true" last. */
	public static synchronized List<HyperlinkHandler> getHandlers() {
		if (fgHandlers == null) {
			List<HyperlinkHandler> handlers = new java.util.ArrayList<HyperlinkHandler>();
			List<HyperlinkHandler> defaults = new java.util.ArrayList<HyperlinkHandler>();
			for (org.eclipse.core.runtime.IConfigurationElement e : Contributions.elements("hyperlinkHandlers")) { //$NON-NLS-1$
				HyperlinkHandler handler = (HyperlinkHandler) Contributions.create(e);
				if (handler != null)
					(Boolean.parseBoolean(e.getAttribute("default")) ? defaults : handlers).add(handler); //$NON-NLS-1$
			}
			handlers.addAll(defaults);
			fgHandlers = handlers;
		}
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
		return create(object, new NullProgressMonitor());
	}

	/** Opens the URI with the first handler that handles it; logs when none does. */
	public static void openHyperlink(URI uri, ContextProvider context, String label) {
		HyperlinkHandler handler = uri == null ? null : findHandler(uri);
		if (handler == null) {
			ILog.of(Hyperlinks.class).log(new Status(IStatus.WARNING, Contributions.BUNDLE, "No handler opens " + (label != null ? label : String.valueOf(uri)))); //$NON-NLS-1$
			return;
		}
		IStatus status = open(uri, context, new NullProgressMonitor());
		if (!status.isOK())
			ILog.of(Hyperlinks.class).log(status);
	}

	/** Opens the URI with the first handler that handles it (open2); an error status when none does. */
	public static IStatus open(URI uri, ContextProvider context, IProgressMonitor monitor) {
		HyperlinkHandler handler = uri == null ? null : findHandler(uri);
		if (handler == null)
			return new Status(IStatus.ERROR, Contributions.BUNDLE, "No handler opens " + uri); //$NON-NLS-1$
		return handler.open2(uri, context, monitor != null ? monitor : new NullProgressMonitor());
	}

	public static IStatus open(URI uri, ContextProvider context) {
		return open(uri, context, new NullProgressMonitor());
	}

	/** Opens each URI; the statuses that are not OK are gathered. */
	public static IStatus open(List<URI> uris, ContextProvider context, IProgressMonitor monitor) {
		MultiStatus result = new MultiStatus(Contributions.BUNDLE, 0, "Opening links", null); //$NON-NLS-1$
		for (URI uri : uris)
			result.add(open(uri, context, monitor));
		return result;
	}

	/** Opens the URI with no context. */
	public static void openHyperlink(URI uri) {
		open(uri, null);
	}

	/** The hyperlink the first linking handler makes for the object, or null. */
	public static URIReference create(Object object, IProgressMonitor monitor) {
		HyperlinkHandler handler = findLinkingHandler(object);
		if (handler == null)
			return null;
		URIReference reference = handler.createHyperlink(object, monitor);
		return reference != null ? reference : handler.createHyperlink(object);
	}

	/** The object the first resolving handler makes of the URI, or null. */
	public static Object resolve(URI uri, ContextProvider context, IProgressMonitor monitor) throws CoreException {
		for (HyperlinkHandler handler : getHandlers())
			if (handler.resolves(uri))
				return handler.resolve(uri, context, monitor);
		return null;
	}

	/**
	 * An absolute URI: a relative item URI (resource/...) is taken relative to the repository of the
	 * context location, anything else relative to the context.
	 */
	public static URI resolveURI(URI uri, URI context) {
		if (uri == null || uri.isAbsolute() || context == null)
			return uri;
		try {
			Location location = Location.location(context);
			if (location.isItem() && !location.getRepoUri().isEmpty())
				return URI.create(location.getRepoUri()).resolve(uri);
		} catch (TeamRepositoryException e) {
			// not an item location
		}
		return context.resolve(uri);
	}
}
