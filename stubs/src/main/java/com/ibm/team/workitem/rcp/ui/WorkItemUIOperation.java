// Stand-in for the team platform's work item ui operation (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A work item operation whose commit happens in the UI: a new work item opens in the work item
 * editor (unsaved, for the user to finish), a changed one is saved.
 */
public abstract class WorkItemUIOperation extends com.ibm.team.workitem.client.WorkItemOperation {

    public WorkItemUIOperation(String name, ItemProfile<?> profile) {
        super(name, profile);
    }

    /** The shell of the workbench window the operation shows its results in, or null without one. */
    public Shell getParent() {
        IWorkbenchWindow window = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
        if (window == null && PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0)
            window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
        return window == null ? null : window.getShell();
    }

    @Override
    protected void commit(final WorkItemWorkingCopy[] workingCopies, final IProgressMonitor monitor) throws TeamRepositoryException {
        Display.getDefault().syncExec(() -> commitInUI(workingCopies, monitor));
    }

    /** Opens new work items in the editor and saves changed ones (errors are shown). */
    protected void commitInUI(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) {
        for (WorkItemWorkingCopy workingCopy : workingCopies) {
            if (workingCopy.getWorkItem().isNewItem()) {
                Shell shell = getParent();
                IWorkbenchWindow window = shell == null ? null : (IWorkbenchWindow) findWindow(shell);
                if (window != null && window.getActivePage() != null)
                    WorkItemUI.openEditor(window.getActivePage(), workingCopy.getWorkItem());
            } else {
                org.eclipse.core.runtime.IStatus status = workingCopy.save(monitor);
                if (!status.isOK())
                    ErrorDialog.openError(getParent(), getName(), status.getMessage(), status);
            }
        }
    }

    private static Object findWindow(Shell shell) {
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
            if (window.getShell() == shell)
                return window;
        return null;
    }
}
