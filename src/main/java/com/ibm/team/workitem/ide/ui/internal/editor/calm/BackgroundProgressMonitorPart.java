/*
 * Progress monitor part that can be driven from any thread. Each progress callback is re-posted as
 * a FoundationUIJob that calls the inherited ProgressMonitorPart behaviour in the UI context.
 * Calls made once the part is disposed are dropped. Because every call only schedules a job, the
 * widget update happens after the method has returned, not during it.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.calm;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class BackgroundProgressMonitorPart extends ProgressMonitorPart {

	/**
	 * Jobs get an empty name.
	 */
	private static final String NO_NAME = ""; //$NON-NLS-1$

	public BackgroundProgressMonitorPart(Composite parent, Layout layout) {
		super(parent, layout);
	}

	@Override
	public void beginTask(final String name, final int totalWork) {
		// Disposal is checked at call time, before the job is scheduled.
		if (isDisposed())
			return;
        new FoundationUIJob(NO_NAME) {

			@Override
			protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
                // The qualified super call reaches ProgressMonitorPart's version; calling
                // beginTask on this would schedule another job instead of updating the widgets.
                BackgroundProgressMonitorPart.super.beginTask(name, totalWork);
                return Status.OK_STATUS;
			}
		}.schedule();
	}

	@Override
	public void internalWorked(final double work) {
		if (isDisposed())
			return;
        new FoundationUIJob(NO_NAME) {

			@Override
			protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
                BackgroundProgressMonitorPart.super.internalWorked(work);
                return Status.OK_STATUS;
			}
		}.schedule();
	}

	@Override
	public void done() {
		// Same disposal guard as beginTask.
		if (isDisposed()) {
			return;
		}
        new FoundationUIJob(NO_NAME) {

			@Override
			protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
                BackgroundProgressMonitorPart.super.done();
                return Status.OK_STATUS;
			}
        }.schedule();
	}

	@Override
	protected void updateLabel() {
		// Same disposal guard; the label refresh is also deferred to a UI job.
		if (isDisposed())
			return;
        new FoundationUIJob(NO_NAME) {

			@Override
			protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
                BackgroundProgressMonitorPart.super.updateLabel();
                return Status.OK_STATUS;
			}
        }.schedule();
	}

}
