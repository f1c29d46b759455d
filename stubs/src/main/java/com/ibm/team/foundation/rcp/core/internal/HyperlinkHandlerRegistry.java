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
	 * The handler of last resort: the last contributed handler (the plug-in contributes its catch-all
	 * handler after the specific ones), or null when there is none.
	 */
	public HyperlinkHandler getDefaultHandler() {
		List<HyperlinkHandler> handlers = Hyperlinks.getHandlers();
		return handlers.isEmpty() ? null : handlers.get(handlers.size() - 1);
	}
}
