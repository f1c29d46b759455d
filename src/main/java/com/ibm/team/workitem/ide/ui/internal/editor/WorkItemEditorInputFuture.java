package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.common.IItemHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * A WorkItemEditorInput that may become available in the future. Each
 * WorkItemEditorInputFuture is constructed with a WorkItemEditorInput whose
 * working copy is fetched in a background job; waiting editors are notified
 * once loading is done.
 * 
 */
public class WorkItemEditorInputFuture extends AbstractWorkItemEditorInput
{
    /**
     * Editors registered before loading finishes; drained and cleared under fMutex whenever they
     * are notified, so each editor is notified once per registration.
     */
    private List<WorkItemEditor> fWaitingEditors      = new ArrayList<WorkItemEditor>(1);
    /**
     * Guards fWaitingEditors, fIsLoading and fIsDone; editors are always notified outside this
     * lock.
     */
    private Object               fMutex               = new Object();
    private boolean              fIsLoading           = false;
    private boolean              fIsDone              = false;
    private WorkItemEditorInput  fEditorInput;
    
    public WorkItemEditorInputFuture(WorkItemEditorInput input) {
        super(input.getWorkItemHandle());
        fEditorInput = input;
    }
    
    public void addWaitingEditor(WorkItemEditor editor) {
        ArrayList<WorkItemEditor> editors = null;
        synchronized(fMutex) {
            fWaitingEditors.add(editor);
            // Only the first caller starts a load; later callers before completion just queue.
            // Once fIsDone is set, no new load is ever started for this instance.
            if(!fIsLoading && !fIsDone) {
                fIsLoading = true;
                startLoadingThread();
            } else if(fIsDone) {
                // The list is copied and cleared under the lock so notification can run without
                // holding fMutex.
                editors = new ArrayList<WorkItemEditor>(fWaitingEditors);
                fWaitingEditors.clear();
            }
        }
        // The first check in addWaitingEditor ensures that only one loading
        // thread is started. The second check ensures that if the loading
        // thread has completed then we notify the current editor which arrived
        // after the load completed.
        if(editors != null) {
            notifyEditors(fEditorInput, editors);
        }
    }
    
    private void startLoadingThread() {
        // Cancel existing requests.
        Job.getJobManager().cancel(fWorkItemHandle);
        
        // Schedule new request.
        String jobName = Messages.WorkItemEditorInputFuture_LOADING_WORKITEM;
        Job job = new FoundationJob(jobName) {
            // Job family is the item handle, so cancel(fWorkItemHandle) finds any job loading the
            // same item id.
            public boolean belongsTo(Object family) {
                if(family instanceof IItemHandle) {
                    return fWorkItemHandle.sameItemId((IItemHandle)family);
                }
                return false;
            }
            public IStatus runProtected(IProgressMonitor monitor) {
                try {
                    monitor.beginTask(Messages.WorkItemEditorInputFuture_FETCHING_DATA, IProgressMonitor.UNKNOWN);

                    // load the input
                    fEditorInput.getWorkingCopy(monitor);
                    // A cancelled load still reaches the done listener, so editors are notified
                    // even then, with an input whose working copy may be unfinished.
                    if(monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
                    
                    return Status.OK_STATUS;
                } finally {
                    monitor.done();
                }
            }
        };
        // The done listener runs on success, failure and cancellation alike, so waiting editors
        // are never left hanging.
        job.addJobChangeListener(new JobChangeAdapter() {
            // ignore return value, since we're just notifying editors
            public void done(IJobChangeEvent event) {
                synchronized(fMutex) {
                    // State is flipped before notifying so an editor added during notification is
                    // served directly by addWaitingEditor instead of being queued and missed.
                    fIsLoading = false;
                    fIsDone = true;
                }
                notifyWaitingEditors(fEditorInput);
            }
        });
        job.schedule();
    }
    
    private void notifyWaitingEditors(WorkItemEditorInput input) {
        ArrayList<WorkItemEditor> editors = null;
        synchronized(fMutex) {
            editors = new ArrayList<WorkItemEditor>(fWaitingEditors);
            fWaitingEditors.clear();
        }
        notifyEditors(input, editors);
    }
    
    /**
     * Called without fMutex held; completeEditorInputAvailable may call back into this object.
     */
    private void notifyEditors(WorkItemEditorInput input, ArrayList<WorkItemEditor> editors) {
        Iterator<WorkItemEditor> e = editors.iterator();
        while(e.hasNext()) {
            WorkItemEditor editor = e.next();
            editor.completeEditorInputAvailable(input);
        }
    }
}
