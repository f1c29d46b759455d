package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.common.IItemHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;

/**
 * Can be sub-classed to fetch editor inputs in the background.
 */
public abstract class AbstractItemEditorInputFuture extends AbstractItemEditorInput {

    private List<IBackgroundLoadingListener> fWaitingEditors = new ArrayList<IBackgroundLoadingListener>(1);
    private Object fMutex = new Object();
    private boolean fIsLoading = false;
    private boolean fIsDone = false;

    private String fName;
    private IEditorInput fEditorInput;
    
    /**
     * This method must be implemented by sub-classes to construct the desired editor input
     * 
     * @param monitor the progress monitor
     * @return the editor input for the item
     */
    protected abstract IEditorInput constructEditorInput(IProgressMonitor monitor);

    /**
     * Constructs an input for the given item handle.
     * 
     * @param handle
     */
    protected AbstractItemEditorInputFuture(IItemHandle handle){
    	super(handle);
    }
    
    /**
     * Constructs an input for the given item handle.  If the 
     * activePageId is non-null, this is the id of the page of
     * the associated editor which should be activated. Otherwise,
     * the first page is activated.
     * 
     * @param handle
     * @param activePageId
     */
    protected AbstractItemEditorInputFuture(IItemHandle handle, final String activePageId){
    	super(handle, activePageId);
    }

    /**
     * Signal that a client would like a notification once the actual editor input has resolved. Loading will start once the
     * first listener has been added.
     * 
     * @param loadingListener
     */
    public void addLoadingListener(IBackgroundLoadingListener loadingListener) {
    	ArrayList<IBackgroundLoadingListener> loadingListeners = null;
        synchronized (fMutex) {
            fWaitingEditors.add(loadingListener);

            // Only the first listener starts loading; later ones just wait, unless loading is
            // already done.
            if (!fIsLoading && !fIsDone) {
                fIsLoading = true;
                startLoadingThread();
            } else if (fIsDone) {
                // After loading is done, the listener list is copied under the lock and notified
                // outside it, so callbacks never run while the lock is held.
                loadingListeners = new ArrayList<IBackgroundLoadingListener>(
                        fWaitingEditors);
            }
        }
        if (loadingListeners != null) {
        	notifyEditors(fEditorInput, loadingListeners);
        }
    }

    private void startLoadingThread() {
        // Cancels any earlier load job for the same item, because jobs belong to the family of
        // their item handle.
        Job.getJobManager().cancel(getItemHandle());
        String jobName = Messages.AbstractItemEditorInputFuture_LOADING_JOB_NAME; 
        Job job = new FoundationJob(jobName) {

            public boolean belongsTo(Object family) {
                if (family instanceof IItemHandle) {
                    return getItemHandle().sameItemId((IItemHandle) family);
                }
                return false;
            }

            public IStatus runProtected(IProgressMonitor monitor) {
                fEditorInput = constructEditorInput(monitor);
                // The name is kept after the input is cleared, so getName shows the loaded name
                // and not the placeholder.
                fName = fEditorInput.getName();
                return Status.OK_STATUS;
            }

        };
        job.addJobChangeListener(new JobChangeAdapter() {
            // The load is marked done before notifying, so a listener added at the same time is
            // notified with the loaded input instead of starting a new load.
            public void done(IJobChangeEvent event) {
                synchronized (fMutex) {
                    fIsLoading = false;
                    fIsDone = true;
                }
                notifyWaitingEditors(fEditorInput);
            }
        });
        job.schedule();
    }

    private void notifyWaitingEditors(IEditorInput input) {
    	final ArrayList<IBackgroundLoadingListener> editors;
        synchronized (fMutex) {
            editors = new ArrayList<IBackgroundLoadingListener>(
                    fWaitingEditors);
            fWaitingEditors.clear();
        }
        notifyEditors(input, editors);
    }
    
	private void notifyEditors(final IEditorInput input,
			ArrayList<IBackgroundLoadingListener> editors) {
		for (final IBackgroundLoadingListener editor : editors) {
            // Listeners are called on the UI thread; after each one, the state resets, so a later
            // listener starts a new load.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                	editor.loadingCompleted(input);
                	synchronized(fMutex) {
                		fIsLoading = false;
                		fIsDone = false;
                		fEditorInput = null;
                	}
                }
            });
        }
	}

    public String getName() {
        // Until loading finishes, the name and tooltip show "..." as a placeholder.
        return (fName == null) ? "..." : fName; //$NON-NLS-1$
    }

    public String getToolTipText() {
        return getName();
    }

    public boolean isFuture() {
        return true;
    }
}
