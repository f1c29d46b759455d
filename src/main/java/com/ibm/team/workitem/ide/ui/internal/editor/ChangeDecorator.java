package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.jface.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

/**
 * Decorates an ImageDescriptor so as to show that some change happened
 * somewhere (that some things may be stale).
 * <p>
 * On setShowChangeDecoration(true), the decoration will be added to the base
 * ImageDescriptor. Periodically (every 500ms), the IRunnableWithProgress
 * runloop will be activated from a system background job. It will provide
 * rendering of the decoration in two states: current and off. This generational
 * approach will provide proper redraw of the decoration between the two states.
 * 
 */
public class ChangeDecorator {
	/**
	 * Milliseconds between decoration toggles; one on-off cycle takes 1000 ms.
	 */
	private static final int DELAY = 500;
	public enum Decoration  {
		/**
		 * Both decorations use the same overlay and differ only in the corner where it is placed.
		 */
		CHANGE(ImagePool.NEWINFO_OVRL, SWT.TOP|SWT.RIGHT),
		STALE(ImagePool.NEWINFO_OVRL, SWT.TOP|SWT.LEFT)
		;
		
		private Decoration(ImageDescriptor overlay, int alignment) {
			fOverlay = overlay;
			fAlignment = alignment;
		}
		
		private ImageDescriptor getOverlay() {
			return fOverlay;
		}

		private int getAlignment() {
			return fAlignment;
		}

		private ImageDescriptor fOverlay;
		private int fAlignment;
	};
	
	// -- Background job -------------------------------------------------------------------------------------------
	
	private boolean fShowChangeDecoration = false;
	private boolean fShowSparkle = false;
	
	private class InternalJob extends FoundationUIJob {
		public InternalJob() {
			super(Messages.ChangeDecorator_DECORATION_UPDATER);
			// A system job, so it does not appear in the progress UI.
			setSystem(true);
		}
	
		public IStatus runProtectedInUI(IProgressMonitor monitor) {
			try {
				if (fShowChangeDecoration) {
					// showing the decoration 
					fShowSparkle = !fShowSparkle;
					fUpdate.run(monitor);
					if (!monitor.isCanceled()) {
						// The job reschedules itself until the decoration is switched off or the
						// monitor is cancelled.
						schedule(DELAY);
					}
				} else if (fShowSparkle) {
					// on next cycle, we're done
					fShowSparkle = false;
					fUpdate.run(monitor);
				}
			} catch (InvocationTargetException x) {
				// An update failure is logged and the job is not rescheduled, so the blinking
				// stops.
				WorkItemIDEUIPlugin.getDefault().log(Messages.ChangeDecorator_EXCEPTION_UPDATING_DECORATION, x);
			} catch (InterruptedException x) {
				WorkItemIDEUIPlugin.getDefault().log(Messages.ChangeDecorator_EXCEPTION_UPDATING_DECORATION, x);
			}
			return Status.OK_STATUS;
		}
	}
	
	private final Job fJob = new InternalJob();
	private final IRunnableWithProgress fUpdate;
	private final Decoration fDecoration;
	
	// -- Decoration caching ---------------------------------------------------------------------------------------
	
	/** The last seen base image. If it changes, then we re-derive the decoration overlay */
	private ImageDescriptor fLastSeen;
	/** The cached overlay icon corresponding to the last seen base image */ 
	private ImageDescriptor fCachedOverlayIcon;
	
	// -- Constructor ----------------------------------------------------------------------------------------------
	
	public ChangeDecorator(IRunnableWithProgress update) {
		this(update, Decoration.CHANGE);
	}

	public ChangeDecorator(IRunnableWithProgress update, Decoration decoration) {
		fUpdate = update;
		fDecoration = decoration;
	}

	// -- Public methods -------------------------------------------------------------------------------------------
	
	/** 
	 * While the decoration is currently shown, wraps 'baseDescriptor' with the change decoration.
	 */
	public ImageDescriptor decorate(ImageDescriptor baseDescriptor) {
		// While the sparkle is off, the base image is returned unchanged.
		if (!fShowSparkle) {
			return baseDescriptor;
		}
		// Identity comparison: a new but equal descriptor still rebuilds the overlay.
		if (baseDescriptor != fLastSeen) {
			fLastSeen = baseDescriptor;
			// The overlay goes at index 1 of a 16x16 icon, in the corner given by the decoration.
			fCachedOverlayIcon = new OverlayIcon(baseDescriptor, null, new ImageDescriptor[] {null, fDecoration.getOverlay()}, new Point(16,16), fDecoration.getAlignment());
		}
		return fCachedOverlayIcon;			
	}

	/**
	 * Enable generation of "generational" background redraws of the decorator in an attempt to periodically 
	 * clear off any errant decorations. See class description above.
	 * @param showChangeDecoration
	 */
	public void setShowChangeDecoration(boolean showChangeDecoration) {
		fShowChangeDecoration = showChangeDecoration;
		// Switching off does not cancel the job; the next run sees the flag and stops.
		if (fShowChangeDecoration) {
			fJob.schedule(DELAY);
		}
	}

}
