// Stand-in for the team platform's hyperlink handler (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core.hyperlinks;

import org.eclipse.core.runtime.IProgressMonitor;
import com.ibm.team.foundation.common.URIReference;
import java.net.URI;

public abstract class HyperlinkHandler {

	/** True when this handler opens the URI (Hyperlinks asks the registered handlers in order). */
	public boolean handles(URI uri) {
		return false;
	}

	/** True when this handler makes hyperlinks for the object. */
	public boolean links(Object object) {
		return false;
	}

	/** A hyperlink to the object, or null when this handler makes none for it. */
	public URIReference createHyperlink(Object object) {
		return null;
	}

	/** Opens the URI; handlers that handle URIs open them. */
	public void open(URI uri, ContextProvider context, IProgressMonitor monitor) {
	}
}
