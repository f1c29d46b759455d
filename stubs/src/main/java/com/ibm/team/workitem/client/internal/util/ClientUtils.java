// Stand-in for the team platform's client utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal.util;

public class ClientUtils {

	/**
	 * The URI a reference points to, absolute: a URI relative to the repository (resource/...) is
	 * taken relative to the repository URI; null when the reference makes none.
	 */
	public static java.net.URI createURI(String repositoryURI, com.ibm.team.links.common.IReference reference) {
		java.net.URI uri = reference.createURI();
		if (uri == null || uri.isAbsolute() || repositoryURI == null)
			return uri;
		return java.net.URI.create(repositoryURI.endsWith("/") ? repositoryURI : repositoryURI + "/").resolve(uri); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
