/*
 * Deletes the work items found in a selection, after the user confirms, and closes any editor that
 * shows one of them. setSelection reduces the selection to work item handles and stores it only
 * when at least one remains. run derives the list again from the stored selection and asks for
 * confirmation. It then records the open work item editors and schedules a job: the background
 * phase deletes the items through the client of the first item's repository, and the UI phase
 * closes the recorded editors for those items.
 */
package com.ibm.team.workitem.ide.ui.internal.actions;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashMap;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;

public class DeleteWorkItemAction extends Action {
    /**
     * Workbench that supplies the shell for both dialogs and the windows scanned for open editors.
     */
    private final IWorkbench fWorkbench = WorkItemIDEUIPlugin.getDefault()
            .getWorkbench();

    /**
     * Last selection that held at least one work item; setSelection leaves it unchanged for a
     * selection without work items, and it stays null until such a selection arrives, in which
     * case run finds no items and shows the warning.
     */
    private IStructuredSelection fSelection;

    public DeleteWorkItemAction() {
        super(Messages.DeleteWorkItemAction_NAME);
        setToolTipText(Messages.DeleteWorkItemAction_TOOLTIP);
        setImageDescriptor(ImagePool.DELETE_WORKITEM_ACTION_ICON);
    }

    @Override
    public void run() {
        // Derived again from the stored selection, so history entries and references are resolved
        // at run time and duplicates are dropped.
        final List<IWorkItemHandle> workItems = getWorkItems(fSelection);
        if (workItems.isEmpty()) {
            MessageDialog
                    .openWarning(fWorkbench.getActiveWorkbenchWindow()
                            .getShell(),
                            Messages.DeleteWorkItemAction_WARN_BOX_TITLE,
                            Messages.DeleteWorkItemAction_WARN_BOX_MESSAGE);
        } else {
            boolean confirmDelete = MessageDialog
                    .openConfirm(
                            fWorkbench.getActiveWorkbenchWindow().getShell(),
                            Messages.DeleteWorkItemAction_CONFIRM_BOX_TITLE,
                            Messages.DeleteWorkItemAction_CONFIRM_BOX_MESSAGE);
            if (confirmDelete) {
                // Editors are collected once, before the job is scheduled, so the UI phase closes
                // the editors that were open when the user confirmed; each is keyed by the handle
                // its WorkItemEditorInput reports.
                final ItemHandleAwareHashMap<IWorkItemHandle, IEditorReference> openEditors = getOpenWorkItems();
                // The list is non-empty in this branch, so the first item is there; the whole
                // batch goes to the client of that item's repository.
                final IWorkItemClient client = getWorkItemClient(workItems);

                new UIUpdaterJob(
                        Messages.DeleteWorkItemAction_JOB_PROGRESS_MESSAGE) {
                    @Override
                    public IStatus runInBackground(IProgressMonitor monitor) {
                        try {
                            // deleteWorkItems returns one detailed status per result, and
                            // mergeStatus folds them into one status for the job; a
                            // TeamRepositoryException becomes a single ERROR status under the
                            // plugin id.
                            return mergeStatus(client.deleteWorkItems(
                                    workItems, monitor));
                        } catch (TeamRepositoryException ex) {
                            return new Status(IStatus.ERROR,
                                    "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                                    ex.getLocalizedMessage());
                        }
                    }

                    @Override
                    public IStatus runInUI(IProgressMonitor monitor) {
                        // Close any open editors for the deleted work
                        // items
                        closeOpenEditors(workItems, openEditors);

                        return Status.OK_STATUS;
                    }
                }.schedule();
            }
        }
    }

    /**
     * Called by the owner whenever the selection changes; the action is enabled only when the
     * selection yields at least one work item handle.
     */
    public void setSelection(ISelection selection) {
        List<IWorkItemHandle> workItems = getWorkItems(selection);
        if (workItems.isEmpty()) {
            setEnabled(false);
        } else {
            // The cast holds because getWorkItems returns a non-empty list only for a
            // StructuredSelection.
            fSelection = (IStructuredSelection) selection;
            setEnabled(true);
        }
    }

    /**
     * getEditor(false) does not restore an editor that was never created, so such editors return
     * null and are skipped; only FormEditor parts are closed, and close(false) closes without
     * asking to save.
     */
    private void closeOpenEditors(
            List<IWorkItemHandle> workItems,
            ItemHandleAwareHashMap<IWorkItemHandle, IEditorReference> openEditors) {
        for (IWorkItemHandle cur : workItems) {
            if (openEditors.containsKey(cur)) {
                final IEditorReference curEditor = openEditors.get(cur);
                final IEditorPart part = curEditor.getEditor(false);
                if (part instanceof FormEditor) {
                    FormEditor formPart = (FormEditor) part;
                    formPart.close(false);
                }
            }
        }
    }

    private IWorkItemClient getWorkItemClient(List<IWorkItemHandle> workItems) {
        // The origin of the first handle is taken as the repository; the caller guarantees a
        // non-empty list.
        ITeamRepository repo = (ITeamRepository) workItems.get(0).getOrigin();
        return (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
    }

    /**
     * Walks every window, page and editor reference; an editor whose input throws
     * PartInitException is skipped. When two editors show the same item, the later one replaces
     * the earlier in the map, so only that one is closed.
     */
    private ItemHandleAwareHashMap<IWorkItemHandle, IEditorReference> getOpenWorkItems() {
        ItemHandleAwareHashMap<IWorkItemHandle, IEditorReference> result = new ItemHandleAwareHashMap<IWorkItemHandle, IEditorReference>();
        for (IWorkbenchWindow curWindow : fWorkbench.getWorkbenchWindows()) {
            for (IWorkbenchPage curPage : curWindow.getPages()) {
                for (IEditorReference curEditor : curPage
                        .getEditorReferences()) {
                    try {
                        IEditorInput input = curEditor.getEditorInput();
                        if (input instanceof WorkItemEditorInput) {
                            result.put(((WorkItemEditorInput) input)
                                    .getWorkItem(),
                                    curEditor);
                        }
                    } catch (PartInitException e) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * For statuses [OK, ERROR "a", WARNING "b" with exception e] the result is a MultiStatus with
     * all three children, message "a" and exception e; an empty list or a list of only OK statuses
     * gives OK_STATUS.
     */
    private IStatus mergeStatus(List<IDetailedStatus> status) {
        // Combine all status values into a MultiStatus carrying the first
        // non-OK message and exception
        String message = null;
        Throwable exception = null;
        int len = status.size();
        for (int idx = 0; idx < len; idx++) {
            IStatus cur = status.get(idx);
            if (!cur.isOK()) {
                if (message == null) {
                    message = cur.getMessage();
                }
                if (exception == null) {
                    exception = cur.getException();
                }
            }
        }
        return (message == null && exception == null) ? Status.OK_STATUS
                : new MultiStatus("com.ibm.team.workitem.ide.ui", -1, //$NON-NLS-1$
                        status.toArray(new IStatus[status.size()]), message,
                        exception);
    }

    /**
     * Only a StructuredSelection is read. History entries are unwrapped to their work item and
     * item references are resolved; any element that is still not an IWorkItemHandle is dropped,
     * and duplicates by equals are kept once in selection order.
     */
    private List<IWorkItemHandle> getWorkItems(ISelection selection) {
        final List<IWorkItemHandle> result = new ArrayList<IWorkItemHandle>();
        if (selection == null || selection.isEmpty()
                || !(selection instanceof StructuredSelection)) {
            return result;
        }

        final StructuredSelection sel = (StructuredSelection) selection;
        for (Iterator<?> iterator = sel.iterator(); iterator.hasNext();) {
            Object cur = iterator.next();
            if (cur instanceof WorkItemEditorHistoryEntry) {
                cur = ((WorkItemEditorHistoryEntry) cur).getWorkItem();
            } else if (cur instanceof IReference) {
                IReference curRef = (IReference) cur;
                if (curRef.isItemReference()) {
                    cur = curRef.resolve();
                }
            }
            if (cur instanceof IWorkItemHandle && !result.contains(cur)) {
                result.add((IWorkItemHandle) cur);
            }
        }
        return result;
    }
}
