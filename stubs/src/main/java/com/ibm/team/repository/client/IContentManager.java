// Stand-in for the team platform's content manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.client;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import java.io.OutputStream;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IContentManager {

	void retrieveContent(IContent content, OutputStream out, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The content as a stream (read into memory first). */
	default java.io.InputStream retrieveContentStream(IContent content, IProgressMonitor monitor) throws TeamRepositoryException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		retrieveContent(content, out, monitor);
		return new java.io.ByteArrayInputStream(out.toByteArray());
	}
}
