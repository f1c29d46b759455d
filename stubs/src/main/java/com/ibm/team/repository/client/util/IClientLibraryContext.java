// Stand-in for the team platform's client library context (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.client.util;

public interface IClientLibraryContext {
    /** A call to the repository that can be cancelled through its monitor. */
    public interface IServiceRunnable<T> {
        T run(org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;
    }

    /** Runs the call (the stand-in repository answers in process). */
    default <T> T callCancelableService(IServiceRunnable<T> runnable, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
        return runnable.run(monitor);
    }
}
