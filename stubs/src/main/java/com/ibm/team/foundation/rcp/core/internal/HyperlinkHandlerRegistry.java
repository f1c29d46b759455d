// Stand-in for the team platform's hyperlink handler registry (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core.internal;

import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import java.util.List;

public class HyperlinkHandlerRegistry {

	private static final HyperlinkHandlerRegistry fgDefault = new HyperlinkHandlerRegistry();

	public static HyperlinkHandlerRegistry getDefault() {
		return fgDefault;
	}

	/**
	 * The handler of last resort: the contributed handler marked default="true" (a catch-all handler
	 * that handles every URI), else the last contributed one; null when there is none.
	 */
	public HyperlinkHandler getDefaultHandler() {
		List<HyperlinkHandler> handlers = Hyperlinks.getHandlers();
		for (org.eclipse.core.runtime.IConfigurationElement element : team.platform.stubs.internal.Contributions.elements("hyperlinkHandlers")) //$NON-NLS-1$
			if (Boolean.parseBoolean(element.getAttribute("default"))) //$NON-NLS-1$
				for (HyperlinkHandler handler : handlers)
					if (handler.getClass().getName().equals(element.getAttribute("class"))) //$NON-NLS-1$
						return handler;
		return handlers.isEmpty() ? null : handlers.get(handlers.size() - 1);
	}


	/** The location of the URI when it names an item of a repository, else null. */
	public com.ibm.team.repository.common.Location getLocation(java.net.URI uri) {
		try {
			com.ibm.team.repository.common.Location location = com.ibm.team.repository.common.Location.location(uri);
			return location.isItem() ? location : null;
		} catch (Exception e) {
			return null;
		}
	}
}
