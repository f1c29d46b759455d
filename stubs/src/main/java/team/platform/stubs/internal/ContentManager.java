// Stand-in for the team platform's content manager: hands out the bytes of stored contents (attachments, process attachments).
package team.platform.stubs.internal;

import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class ContentManager implements IContentManager {

	public void retrieveContent(IContent content, OutputStream out, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			out.write(((Content) content).getBytes());
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}
}
