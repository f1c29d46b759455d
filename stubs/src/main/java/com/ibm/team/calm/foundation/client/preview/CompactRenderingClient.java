// Stand-in for the team platform's compact rendering client (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.client.preview;

import com.ibm.team.calm.foundation.client.internal.ResourceReference;
import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import java.net.URI;
import org.eclipse.core.runtime.IProgressMonitor;

public class CompactRenderingClient {

    private final IClientLibraryContext fContext;

    /** Fetches compact renderings (previews) of resources through the repository's context. */
    public CompactRenderingClient(IClientLibraryContext context) {
        fContext = context;
    }

    /**
     * The compact rendering of the resource: only resources of a repository this client can
     * reach have one; for any other the fetch fails with the error message.
     */
    public String fetchPreview(URI uri, boolean small, String errorMessage, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository repository = ClientURIUtils.findTeamRepository(uri);
        if (repository == null || !repository.loggedIn()) {
            throw new TeamRepositoryException(errorMessage + ": " + uri); //$NON-NLS-1$
        }
        ResourceReference reference = new ResourceReference(uri);
        reference.setContext(repository);
        return reference.toString();
    }
}
