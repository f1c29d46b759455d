// Stand-in for the team platform's remote images (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal.util;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IAttachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;

/** Copies images that the server serves from attachments (…?imageAttachment=&lt;attachment item id&gt;) to local files. */
public class RemoteImages {

	/** A file URL of a local copy of the image; null when the URI names no image attachment. */
	public static URL resolveImageContent(IWorkItemClient client, URI imageURI, boolean cache, IProgressMonitor monitor) throws TeamRepositoryException, MalformedURLException {
		String query = imageURI.getRawQuery();
		if (query == null)
			return null;
		for (String parameter : query.split("&")) { //$NON-NLS-1$
			if (!parameter.startsWith("imageAttachment=")) //$NON-NLS-1$
				continue;
			ITeamRepository repository = ((com.ibm.team.workitem.common.internal.WorkItemCommon) client).getTeamRepository();
			IAttachment attachment = (IAttachment) repository.itemManager().fetchCompleteItem(IAttachment.ITEM_TYPE.createItemHandle(UUID.valueOf(parameter.substring("imageAttachment=".length())), null), 0, monitor); //$NON-NLS-1$
			try {
				File file = File.createTempFile("image", attachment.getName() == null ? "" : "-" + attachment.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				file.deleteOnExit();
				try (OutputStream out = new FileOutputStream(file)) {
					repository.contentManager().retrieveContent(attachment.getContent(), out, monitor);
				}
				return file.toURI().toURL();
			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			}
		}
		return null;
	}

	/** Local copies of images of the image content service, by the URI they were read from. */
	private static final java.util.Map<URI, URL> CACHE = new java.util.concurrent.ConcurrentHashMap<URI, URL>();

	/** The local copy of an image of the image content service, or null when it was not read yet. */
	public static URL getCachedImageContentServiceURL(URI imageURI) throws java.net.MalformedURLException {
		return CACHE.get(imageURI);
	}

	/** Keeps the local copy of an image read from the image content service (WorkItemClient.resolveURL). */
	public static void cacheImageContentServiceURL(URI imageURI, URL localCopy) {
		CACHE.put(imageURI, localCopy);
	}
}
