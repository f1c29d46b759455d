// Stand-in for the team platform's foundation job (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.client.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/** A job whose work is runProtected; an exception it throws becomes an error status of the job, a null status an OK one. */
public abstract class FoundationJob extends Job {

    public FoundationJob(String name) {
        super(name);
    }

    @Override
    protected final IStatus run(IProgressMonitor monitor) {
        try {
            IStatus status = runProtected(monitor);
            // Work that has nothing to report may return null: that is an OK job.
            return status == null ? org.eclipse.core.runtime.Status.OK_STATUS : status;
        } catch (Exception e) {
            return new Status(IStatus.ERROR, "com.ibm.team.foundation.client", e.getMessage() == null ? getName() : e.getMessage(), e); //$NON-NLS-1$
        }
    }

    protected abstract IStatus runProtected(IProgressMonitor monitor) throws Exception;
}
