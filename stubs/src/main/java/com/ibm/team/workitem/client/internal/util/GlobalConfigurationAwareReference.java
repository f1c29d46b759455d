// Stand-in for the team platform's global configuration aware reference (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal.util;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.internal.links.Reference;
import java.net.URI;

public class GlobalConfigurationAwareReference implements com.ibm.team.links.common.IReference {

	/* A reference of a configuration-aware link type, with the global configuration its target is seen in. */
	private final Reference fReference;
	private final String fGlobalConfiguration;

	public GlobalConfigurationAwareReference(Reference reference, String globalConfiguration) {
		fReference = reference;
		fGlobalConfiguration = globalConfiguration;
	}

	public Reference getReference() {
		return fReference;
	}

	public String getGlobalConfiguration() {
		return fGlobalConfiguration;
	}

	public ILink getLink() {
		return fReference.getLink();
	}

	public String getComment() {
		return fReference.getComment();
	}

	public boolean isItemReference() {
		return fReference.isItemReference();
	}

	public boolean isURIReference() {
		return fReference.isURIReference();
	}

	public Object resolve() {
		return fReference.resolve();
	}

	public IReference makeClone() {
		return new GlobalConfigurationAwareReference((Reference) fReference.makeClone(), fGlobalConfiguration);
	}

	/** The reference's URI, seen in the global configuration (as the oslc_config.context parameter). */
	public URI createURI() {
		URI uri = fReference.createURI();
		if (uri == null || fGlobalConfiguration == null)
			return uri;
		String s = uri.toString();
		return URI.create(s + (s.contains("?") ? "&" : "?") + "oslc_config.context=" + java.net.URLEncoder.encode(fGlobalConfiguration, java.nio.charset.StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	public boolean sameDetailsExcludingCommentAs(IReference other) {
		return fReference.sameDetailsExcludingCommentAs(other instanceof GlobalConfigurationAwareReference ? ((GlobalConfigurationAwareReference) other).fReference : other);
	}
}
