// Stand-in for the team platform's service provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.common;

import java.net.URI;

public class ServiceProvider {

	/** A tool that offers resources to link to: its service description URI and title. */
	private final URI fURI;
	private final String fTitle;

	public ServiceProvider(URI uri, String title) {
		fURI = uri;
		fTitle = title;
	}

	public URI getURI() {
		return fURI;
	}

	public String getTitle() {
		return fTitle;
	}
}
