/*
 * Saves work item attachments picked in a workbench selection to local files. The workbench passes
 * in the selection and the part's shell; run collects the selected attachment handles, resolves
 * the incomplete ones in a background job, then on the UI thread asks for a target file (one
 * attachment) or a directory (several) and confirms overwrites. The chosen attachment and file
 * pairs go to FileSaveJob, which downloads each one's content in turn and reports one status per
 * attachment. Both dialogs read and write the same preference key, so the folder used last is
 * offered next time.
 */
package com.ibm.team.workitem.ide.ui.internal.actions;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.AttachmentContentInfo;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Object contribution delegate; run relies on selectionChanged and setActivePart having filled
 * both fields first.
 */
public class SaveAttachmentAction implements IObjectActionDelegate {

    /**
     * Last selection passed to selectionChanged; read by shouldEnable and getHandleList.
     */
    private ISelection fSelection;
    /**
     * Parent shell for every dialog; run does nothing while it is null.
     */
    private Shell fShell;
    
    /**
     * Bails out unless the selection starts with an attachment handle and a shell is known, then
     * schedules a job that resolves the handles off the UI thread and hands the results to the
     * private run(List).
     */
    public void run(IAction action) {

        if (!shouldEnable() || fShell == null)
            return;

        // A fresh mutable list, so the job can remove the already complete items from it.
        final List<IAttachmentHandle> handles = getHandleList();

        UIUpdaterJob job = new UIUpdaterJob(
                Messages.SaveAttachmentAction_RESOLVING_ATTACHMENTS) {

            // Written in runInBackground and read in runInUI, carrying the resolved attachments
            // between the two phases.
            List<IAttachment> fAttachments;

            public IStatus runInBackground(IProgressMonitor monitor) {

                try {
                    // The repository comes from the first handle alone and is then used for every
                    // handle in the list; the list is not empty because shouldEnable found an
                    // attachment handle first.
                    ITeamRepository teamRepository = (ITeamRepository) handles
                            .get(0).getOrigin();

                    List<IAttachment> resolvedStates = new ArrayList<IAttachment>();
                    for (Iterator<IAttachmentHandle> i = handles.iterator(); i
                            .hasNext();) {
                        IAttachmentHandle h = i.next();
                        // Handles that are already complete attachment states need no server call;
                        // they are set aside and added back after resolving.
                        if (h instanceof IAttachment
                                && ((IAttachment) h).isComplete()) {
                            resolvedStates.add((IAttachment) h);
                        }
                    }

                    // Leaves only the handles that still have to be fetched. For example, with
                    // three selected and one complete, two are resolved and the complete one is
                    // appended, giving three again.
                    handles.removeAll(resolvedStates);

                    IAuditableClient auditableClient = (IAuditableClient) teamRepository
                            .getClientLibrary(IAuditableClient.class);

                    // A single handle goes through the permission-aware variant, several through
                    // the plain bulk call; both ask only for the small profile.
                    if (handles.size() == 1) {
                        fAttachments = auditableClient
                                .resolveAuditablesPermissionAware(handles,
                                        IAttachment.SMALL_PROFILE, monitor);
                    }
                    else {
                        fAttachments = auditableClient.resolveAuditables(
                                handles, IAttachment.SMALL_PROFILE, monitor);
                    }

                    if (fAttachments.isEmpty()) //empty list is unmodifyable
                        fAttachments = new ArrayList<IAttachment>();
                    
                    // Complete states go after the resolved ones, so the list order can differ
                    // from the selection order.
                    fAttachments.addAll(resolvedStates);

                }
                catch (TeamRepositoryException x) {
                    // A resolution failure ends the background phase with an error status carrying
                    // the exception.
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui",
                            Messages.SaveAttachmentAction_EXCEPTION_RESOLVING_ATTACHMENTS, x);
                }

                return Status.OK_STATUS;
            }
            // Runs on the UI thread, where the dialogs can be opened.
            public IStatus runInUI(IProgressMonitor monitor) {
                SaveAttachmentAction.this.run(fAttachments);
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * Picks the dialog by list size: one attachment gets a save-file dialog, several get a
     * directory dialog, and an empty list does nothing.
     */
    private void run(List<IAttachment> list) {

        // Repository of the first non-null attachment, passed to the save job in both branches.
        ITeamRepository teamRepository = null;
        for (IAttachment a : list) {
            if (a != null) {
                teamRepository = (ITeamRepository) a.getOrigin();
                break;
            }
        }

        if (list.size() == 1) {
            FileDialog dialog = new FileDialog(fShell, SWT.SAVE);
            dialog.setText(Messages.SaveAttachmentAction_SAVE_ATTACHMENT);
            // Starts the dialog in the folder remembered from the last save, a key shared with the
            // multi-attachment branch.
            String path = WorkItemIDEUIPlugin
                    .getDefault()
                    .getPreferenceStore()
                    .getString(
                            "com.ibm.team.workitem.ide.ui.editor.attachments.dialogfilterpath");
            if (path != null)
                dialog.setFilterPath(path);
            // The attachment name is offered as the default file name.
            dialog.setFileName(list.get(0).getName());
            String fname;
            // Loops so that declining an overwrite reopens the dialog; cancelling returns null and
            // leaves without saving.
            while ((fname = dialog.open()) != null) {
                File f = new File(fname);
                if (f.exists()) {
                    MessageDialog md = new MessageDialog(
                            fShell,
                            Messages.SaveAttachmentAction_SAVE_ATTACHMENT,
                            null,
                            NLS
                                    .bind(
                                            Messages.SaveAttachmentAction_ALREADY_EXISTS,
                                            fname),
                            MessageDialog.WARNING,
                            new String[] { IDialogConstants.YES_LABEL,
                                    IDialogConstants.NO_LABEL }, 1);
                    // The default button is index 1 (No); any answer other than Yes goes back to
                    // the file dialog.
                    if (md.open() != 0)
                        continue;
                }
                // One save job for the chosen file, then leave the loop.
                new FileSaveJob(teamRepository, list.get(0), f).schedule();
                break;
            }
            // The dialog's final filter path is stored as an absolute path even when the user
            // cancelled.
            WorkItemIDEUIPlugin
                    .getDefault()
                    .getPreferenceStore()
                    .setValue(
                            "com.ibm.team.workitem.ide.ui.editor.attachments.dialogfilterpath",
                            Path.fromOSString(dialog.getFilterPath())
                                .makeAbsolute().toString());
            // Returning here keeps the multi-attachment branch from running.
            return;
        }

        if (list.size() > 1) {
            DirectoryDialog dialog = new DirectoryDialog(fShell);
            dialog.setText(Messages.SaveAttachmentAction_SAVE_ATTACHMENTS);
            String path = WorkItemIDEUIPlugin
                    .getDefault()
                    .getPreferenceStore()
                    .getString(
                            "com.ibm.team.workitem.ide.ui.editor.attachments.dialogfilterpath");
            if (path != null)
                dialog.setFilterPath(path);
            dialog.setMessage(Messages.SaveAttachmentAction_SELECT_DIRECTORY);
            String dir;
            // Cancelling the directory dialog skips saving but still stores the filter path below.
            if ((dir = dialog.open()) != null) {
                // Once Yes To All is chosen, the remaining existing files are overwritten without
                // asking.
                boolean yestoall = false;
                // Parallel lists: entry k of attachments is written to entry k of files.
                List<IAttachment> attachments = new ArrayList<IAttachment>();
                List<File> files = new ArrayList<File>();
                for (IAttachment att : list) {
                    if (att == null)
                        continue;
                    // Only the last path segment of the name is used, so each file lands directly
                    // in the chosen directory; names with no usable segment are skipped.
                    String name = fileNameOf(att.getName());
                    if (name == null)
                        continue;
                    File f = new File(dir, name);
                    if (!yestoall && f.exists()) {
                        MessageDialog md = new MessageDialog(
                                fShell,
                                Messages.SaveAttachmentAction_SAVE_ATTACHMENT,
                                null,
                                NLS
                                        .bind(
                                                Messages.SaveAttachmentAction_ALREADY_EXISTS,
                                                f.getPath()),
                                MessageDialog.WARNING,
                                new String[] { IDialogConstants.YES_LABEL,
                                        IDialogConstants.NO_LABEL,
                                        IDialogConstants.YES_TO_ALL_LABEL }, 1);
                        // Results follow the label array: 0 is Yes, 1 is No, 2 is Yes To All; any
                        // result other than 0 or 2 skips this attachment.
                        int r = md.open();
                        if (r == 2)
                            yestoall = true;
                        else if (r != 0)
                            continue;
                    }
                    attachments.add(att);
                    files.add(f);
                }
                // Scheduled even when every attachment was skipped, in which case the job has
                // nothing to download.
                new FileSaveJob(teamRepository, attachments
                        .toArray(new IAttachment[attachments.size()]), files
                        .toArray(new File[files.size()])).schedule();
            }
            WorkItemIDEUIPlugin
                    .getDefault()
                    .getPreferenceStore()
                    .setValue(
                            "com.ibm.team.workitem.ide.ui.editor.attachments.dialogfilterpath",
                            Path.fromOSString(dialog.getFilterPath())
                                    .makeAbsolute().toString());
        }
    }

    /**
     * Cuts everything up to the last forward or back slash. For example "docs\a/b.txt" gives
     * "b.txt", while "dir/" gives "" and "..", like a null name, give null.
     */
    private static String fileNameOf(String name) {
        if (name == null)
            return null;
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.length() == 0 || ".".equals(base) || "..".equals(base))
            return null;
        return base;
    }

    /**
     * Keeps only the elements that are attachment handles; the cast relies on shouldEnable having
     * seen a structured selection before run calls this.
     */
    private List<IAttachmentHandle> getHandleList() {
        ArrayList<IAttachmentHandle> ret = new ArrayList<IAttachmentHandle>();
        for (Object o : ((IStructuredSelection) fSelection).toList()) {
            if (o instanceof IAttachmentHandle) {
                ret.add((IAttachmentHandle) o);
            }
        }
        return ret;
    }

    /**
     * Stores the selection and updates enablement from it.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        fSelection = selection;
        action.setEnabled(shouldEnable());
    }

    /**
     * True only for a non-empty structured selection whose first element is an attachment handle;
     * later elements are not checked here.
     */
    private boolean shouldEnable() {
        if (fSelection.isEmpty())
            return false;

        if (fSelection instanceof IStructuredSelection) {
            Object o = ((IStructuredSelection) fSelection).getFirstElement();
            if (o instanceof IAttachmentHandle)
                return true;
        }
        return false;
    }

    /**
     * Captures the part's shell for the dialogs.
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fShell = targetPart.getSite().getShell();
    }

    /**
     * User-visible job that downloads each attachment into its paired file; the two arrays must
     * have the same length and order.
     */
    private static class FileSaveJob extends FoundationJob {

        private ITeamRepository fTeamRepository;
        private IAttachment[] fAttachments;
        private File[] fFiles;

        public FileSaveJob(ITeamRepository teamRepository,
                IAttachment[] attachments, File[] files) {
            super(Messages.SaveAttachmentAction_SAVING_ATTACHMENTS);
            setUser(true);
            fTeamRepository = teamRepository;
            fAttachments = attachments;
            fFiles = files;
        }

        /**
         * Convenience form for one attachment and one file.
         */
        public FileSaveJob(ITeamRepository teamRepository,
                IAttachment attachment, File file) {
            this(teamRepository, new IAttachment[] { attachment },
                    new File[] { file });
        }
        
        /**
         * Walks the arrays in order with one progress unit per attachment; a failure is recorded
         * in its own slot and the loop goes on, while cancellation stops it.
         */
        protected IStatus runProtected(IProgressMonitor monitor) {
            
            int n = fAttachments.length;
            // One status per attachment, combined into a MultiStatus at the end.
            IStatus[] stati = new IStatus[n];
            
            String taskMessage = 
                NLS.bind(n == 1 ? Messages.SaveAttachmentAction_ATTACHMENT_NOUN_SINGULAR
                                : Messages.SaveAttachmentAction_ATTACHMENT_NOUN_PLURAL, Integer.toString(n));
            
            monitor.beginTask(taskMessage, n);
            
            for (int i = 0; i < n ; i++) {
                SubProgressMonitor submon = new SubProgressMonitor(monitor, 1);
                try {
                    
                    checkCancelled(monitor);
                    
                    IAuditableClient auditableClient = 
                        (IAuditableClient) fTeamRepository.getClientLibrary(IAuditableClient.class);
                    
                    // Resolve the full attachment if only a partial state is available.
                    IAttachment attachment = fAttachments[i];
                    // Attachments resolved with the small profile may be incomplete and are
                    // resolved to the default profile before download.
                    if (!attachment.isComplete()) {
                        attachment = (IAttachment) auditableClient.resolveAuditable(
                                            attachment, 
                                            IAttachment.DEFAULT_PROFILE, 
                                            submon);
                    }
                    
                    checkCancelled(monitor);
                    
                    // Perform download
                    IWorkItemClient workitemClient = 
                        (IWorkItemClient) fTeamRepository.getClientLibrary(IWorkItemClient.class);
                
                    // The content info supplies the size, which becomes the sub-monitor's amount
                    // of work.
                    final AttachmentContentInfo info = workitemClient.retrieveAttachmentContentInfo(attachment.getItemId(), submon);
                    submon.beginTask(null, (int) info.size);
                    submon.subTask(NLS.bind(Messages.SaveAttachmentAction_DOWNLOADING, attachment.getName()));
                    try {
                        // Opening the stream creates or truncates the target file; the inner
                        // finally closes it whether or not the download succeeds.
                        OutputStream out = new FileOutputStream(fFiles[i]);
                        try {
                            workitemClient.getAttachmentContent(attachment.getItemId().getUuidValue(), out, submon);
                        } 
                        finally {
                            out.close();
                        }
                    } finally {
                        // Called even on failure, so the parent monitor still advances by one
                        // unit.
                        submon.done();
                    }
                    stati[i] = Status.OK_STATUS;
                    
                } catch (OperationCanceledException e) {
                    // Mark this and all remaining attachments as canceled
                    // and break out of the for loop.
                    for (int j = i; j < n; j++) stati[j] = Status.CANCEL_STATUS;
                    break;
                } catch (TeamRepositoryException x) {
                    // Repository errors and disk errors get separate messages naming the
                    // attachment, and the loop carries on with the next one.
                    stati[i] = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", 0,
                            NLS.bind(Messages.SaveAttachmentAction_ERROR_RETRIEVING_FROM_REPO, fAttachments[i].getName()), x);
                } catch (IOException x) {
                    stati[i] = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", 0,
                            NLS.bind(Messages.SaveAttachmentAction_ERROR_SAVING_TODISK, fAttachments[i].getName()), x);
                }
            }
            
            monitor.done();

            // Holds every per-attachment status; a MultiStatus takes the worst child severity, so
            // it is OK only when each save succeeded.
            return new MultiStatus("com.ibm.team.workitem.ide.ui", 0, stati, Messages.SaveAttachmentAction_ERRORS_SAVING_ATTACHMENTS, null);
        }

        /**
         * Turns a cancel request into the exception handled inside the loop.
         */
        private static void checkCancelled(IProgressMonitor monitor) throws OperationCanceledException {
            if (monitor.isCanceled())
                throw new OperationCanceledException();
        }
    }
}
