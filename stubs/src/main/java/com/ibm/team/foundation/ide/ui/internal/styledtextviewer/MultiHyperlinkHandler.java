// Stand-in for the team platform's multi hyperlink handler (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

public class MultiHyperlinkHandler {

	/** One URI standing for several links: multi:?uri=<encoded>&uri=<encoded>... */
	public static java.net.URI createMultiURI(java.util.List<java.net.URI> uris) {
		StringBuilder b = new StringBuilder("multi:?"); //$NON-NLS-1$
		for (java.net.URI uri : uris) {
			if (b.charAt(b.length() - 1) != '?')
				b.append('&');
			b.append("uri=").append(java.net.URLEncoder.encode(uri.toString(), java.nio.charset.StandardCharsets.UTF_8)); //$NON-NLS-1$
		}
		return java.net.URI.create(b.toString());
	}
}
