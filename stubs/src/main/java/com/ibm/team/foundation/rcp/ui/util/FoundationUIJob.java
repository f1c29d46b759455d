// Stand-in for the team platform's foundation ui job (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.ui.util;

import org.eclipse.ui.progress.UIJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class FoundationUIJob extends UIJob {

    public FoundationUIJob(String name) {
        super(name);
    }

	/** Runs runProtectedInUI; an exception it throws becomes an error status of the job. */
	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		try {
			IStatus status = runProtectedInUI(monitor);
			return status == null ? Status.OK_STATUS : status; // callers return null for a job that went well
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.ibm.team.foundation.rcp.ui", e.getMessage() == null ? getName() : e.getMessage(), e); //$NON-NLS-1$
		}
	}

	protected abstract IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception;
}
