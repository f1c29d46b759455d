package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.jface.util.UIUpdaterJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for jobs -- used when you have resources
 * that need to be determined by internal thread state, but also need to be
 * cleaned up.
 * 
 * Like jobs, once this finishes, do not use it again, as behavior will become undefined.
 */
public abstract class UIUpdaterJobWithCleanUp extends UIUpdaterJob {


	public UIUpdaterJobWithCleanUp(String name) {
		super(name);
	}
	
	/**
	 * Implement this to do ui cleanup on cancel or error.  If you open any dialogs or perform any GUI-thread-owning code,
	 * put it here.
	 */
	public abstract void cleanUpInUI();
	
	/**
	 * Cleanup is queued on the UI thread and not awaited; with no workbench it is silently
	 * skipped.
	 */
	private void asyncCleanUp() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return;
		}
		workbench.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				cleanUpInUI();
			}
		});
	}
	
	/**
	 * Override this to do all of your non-UIThread work.
	 */
	public abstract IStatus safeRunInBackground(IProgressMonitor monitor);
	
	/**
	 * Final so subclasses cannot bypass cleanup; it runs on CANCEL or ERROR status and on a
	 * RuntimeException, which is then rethrown. Checked exceptions and Errors skip it.
	 */
	@Override
	public final IStatus runInBackground(IProgressMonitor monitor) {
		try {
			IStatus status = safeRunInBackground(monitor);
			// A null status from safeRunInBackground throws NullPointerException here, which also
			// triggers cleanup.
			int sev = status.getSeverity();
			if (sev == IStatus.CANCEL || sev == IStatus.ERROR) {
				asyncCleanUp();
			}
			return status;
		} catch (RuntimeException e) {
			asyncCleanUp();
			throw e;
		}
	}
}
