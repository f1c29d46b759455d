// Stand-in for the team platform's foundation ui utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.ui.util;

import com.ibm.team.repository.client.ITeamRepository;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FoundationUIUtils {

	/**
	 * OK when the repository is there and logged in, else an error (the stand-in server has no log-in
	 * to prompt for).
	 */
	public static IStatus validateRepository(ITeamRepository repository, boolean prompt, IProgressMonitor monitor) {
		if (repository != null && repository.loggedIn())
			return Status.OK_STATUS;
		return new Status(IStatus.ERROR, "com.ibm.team.foundation.rcp.ui", "Not logged in to " + (repository == null ? "the repository" : repository.getRepositoryURI())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
