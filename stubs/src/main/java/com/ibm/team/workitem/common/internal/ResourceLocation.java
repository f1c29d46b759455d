// Stand-in for the team platform's resource location (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal;

public class ResourceLocation {

	/*
	 * Stand-in: process attachments (e.g. icons) are named by "processattachment:<path>" URIs; the
	 * repository serves their content at <repository>service/imagecontent?processArea=<item id>&path=<path>.
	 */
	private static final String PROCESS_ATTACHMENT_SCHEME = "processattachment"; //$NON-NLS-1$
	private static final String IMAGE_CONTENT_SERVICE = "service/imagecontent"; //$NON-NLS-1$

	/** The URI that names the process attachment with the path. */
	public static java.net.URI createRelativeProcessAttachmentURI(String path) throws java.net.URISyntaxException {
		return new java.net.URI(PROCESS_ATTACHMENT_SCHEME, null, path.startsWith("/") ? path : '/' + path, null); //$NON-NLS-1$
	}

	/** Where the resource is read from: the image content service of the repository for a process attachment, else the URI itself (relative ones against the repository). */
	public static java.net.URL getResourceURL(com.ibm.team.process.common.IProcessContainerHandle processContainer, java.net.URI uri, String repositoryURI)
			throws java.net.MalformedURLException, java.net.URISyntaxException {
		java.net.URI repository = new java.net.URI(repositoryURI.endsWith("/") ? repositoryURI : repositoryURI + '/'); //$NON-NLS-1$
		if (PROCESS_ATTACHMENT_SCHEME.equals(uri.getScheme())) {
			java.net.URI service = repository.resolve(IMAGE_CONTENT_SERVICE);
			return new java.net.URI(service.getScheme(), service.getAuthority(), service.getPath(),
					"processArea=" + processContainer.getItemId().getUuidValue() + "&path=" + uri.getPath(), null).toURL(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return uri.isAbsolute() ? uri.toURL() : repository.resolve(uri).toURL();
	}

	public static boolean isImageContentServiceURL(java.net.URL url) {
		return url != null && url.getPath().endsWith('/' + IMAGE_CONTENT_SERVICE);
	}
}
