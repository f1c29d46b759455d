// Stand-in for the team platform's oslc reference (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.common.linking;

import java.net.URI;

public class OSLCReference {

	/** A picked resource of another tool: its URI and label. */
	private final URI fResourceURI;
	private final String fLabel;

	public OSLCReference(URI resourceURI, String label) {
		fResourceURI = resourceURI;
		fLabel = label;
	}

	public URI getResourceURI() {
		return fResourceURI;
	}

	public String getLabel() {
		return fLabel;
	}
}
