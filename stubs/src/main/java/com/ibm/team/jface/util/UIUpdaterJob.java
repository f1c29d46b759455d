// Stand-in for the team platform's ui updater job (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.util;

import com.ibm.team.foundation.client.util.FoundationJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class UIUpdaterJob extends FoundationJob {

    public UIUpdaterJob(String name) {
        super(name);
    }

	/** Runs runInBackground in the job, then, when that went well, runInUI on the UI thread. */
	@Override
	protected IStatus runProtected(final IProgressMonitor monitor) {
		IStatus status = runInBackground(monitor);
		if (status == null || !status.isOK() || monitor.isCanceled())
			return status == null ? Status.OK_STATUS : status;
		final IStatus[] result = { Status.OK_STATUS };
		org.eclipse.swt.widgets.Display display = org.eclipse.ui.PlatformUI.isWorkbenchRunning() ? org.eclipse.ui.PlatformUI.getWorkbench().getDisplay() : org.eclipse.swt.widgets.Display.getDefault();
		if (!display.isDisposed())
			display.syncExec(() -> result[0] = runInUI(monitor));
		return result[0] == null ? Status.OK_STATUS : result[0];
	}

	/** The work off the UI thread. */
	public IStatus runInBackground(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	/** The work on the UI thread, after runInBackground. */
	public IStatus runInUI(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}
}
