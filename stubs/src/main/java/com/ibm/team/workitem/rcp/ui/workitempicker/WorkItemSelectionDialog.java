// Stand-in for the team platform's work item selection dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.workitempicker;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * Lets the user pick work items of a project area, of a repository, or of all repositories, by
 * typing a part of their number or summary ("id: summary" labels).
 */
public class WorkItemSelectionDialog extends FilteredItemsSelectionDialog {

    private final IProjectAreaHandle fProjectArea;
    private final ITeamRepository fRepository;
    private final List<IWorkItemHandle> fExcluded = new ArrayList<IWorkItemHandle>();
    private WorkItemOperation fPostCreationOperation;

    protected WorkItemSelectionDialog(Shell parentShell) {
        this(parentShell, false);
    }

    /** Work items of all repositories. */
    public WorkItemSelectionDialog(Shell parentShell, boolean multi) {
        this(parentShell, null, null, multi);
    }

    public WorkItemSelectionDialog(Shell parentShell, IProjectAreaHandle projectArea, boolean multi) {
        this(parentShell, projectArea, null, multi);
    }

    public WorkItemSelectionDialog(Shell parentShell, ITeamRepository repository, boolean multi) {
        this(parentShell, null, repository, multi);
    }

    private WorkItemSelectionDialog(Shell parentShell, IProjectAreaHandle projectArea, ITeamRepository repository, boolean multi) {
        super(parentShell, multi);
        fProjectArea = projectArea;
        fRepository = repository;
        setTitle(multi ? "Select Work Items" : "Select Work Item"); //$NON-NLS-1$ //$NON-NLS-2$
        setMessage("Type a work item number or words of its summary:"); //$NON-NLS-1$
        setListLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return element instanceof IWorkItem ? label((IWorkItem) element) : super.getText(element);
            }
        });
        setInitialPattern("**"); //$NON-NLS-1$
    }

    /** Opens a dialog on the project area's work items; the chosen one, or null when cancelled. */
    public static IWorkItemHandle getWorkItem(Shell shell, IProjectAreaHandle projectArea) {
        return new WorkItemSelectionDialog(shell, projectArea, false).getSingleWorkItem();
    }

    public static IWorkItemHandle getWorkItem(Shell shell, ITeamRepository repository) {
        return new WorkItemSelectionDialog(shell, repository, false).getSingleWorkItem();
    }

    /** Opens a dialog on the project area's work items; the chosen ones, empty when cancelled. */
    public static IWorkItemHandle[] getWorkItems(Shell shell, IProjectAreaHandle projectArea) {
        return new WorkItemSelectionDialog(shell, projectArea, true).getMultipleWorkItems();
    }

    public static IWorkItemHandle[] getWorkItems(Shell shell, ITeamRepository repository) {
        return new WorkItemSelectionDialog(shell, repository, true).getMultipleWorkItems();
    }

    /** Work items that are not offered. */
    public void setExcluded(IWorkItemHandle[] excluded) {
        fExcluded.clear();
        for (IWorkItemHandle handle : excluded)
            fExcluded.add(handle);
    }

    /** The operation to run on a work item that is created from this dialog. */
    public void setPostCreationOperation(WorkItemOperation operation) {
        fPostCreationOperation = operation;
    }

    public WorkItemOperation getPostCreationOperation() {
        return fPostCreationOperation;
    }

    /** Opens the dialog; the chosen work item, or null when cancelled. */
    public IWorkItemHandle getSingleWorkItem() {
        IWorkItemHandle[] result = getMultipleWorkItems();
        return result.length == 0 ? null : result[0];
    }

    /** Opens the dialog; the chosen work items, empty when cancelled. */
    public IWorkItemHandle[] getMultipleWorkItems() {
        if (open() != Window.OK || getResult() == null)
            return new IWorkItemHandle[0];
        List<IWorkItemHandle> result = new ArrayList<IWorkItemHandle>();
        for (Object o : getResult())
            result.add((IWorkItemHandle) o);
        return result.toArray(new IWorkItemHandle[result.size()]);
    }

    static String label(IWorkItem workItem) {
        return workItem.getId() + ": " + workItem.getHTMLSummary().getPlainText(); //$NON-NLS-1$
    }

    /** The work items in scope: of the project area, else of the repository, else of all repositories. */
    List<IWorkItem> workItems() {
        List<IWorkItem> result = new ArrayList<IWorkItem>();
        for (TeamRepository repository : TeamRepositoryData.getRepositories()) {
            if (fRepository != null && fRepository != repository)
                continue;
            for (Object o : repository.store().all(IWorkItem.ITEM_TYPE)) {
                IWorkItem workItem = (IWorkItem) o;
                if (fProjectArea != null && !fProjectArea.sameItemId(workItem.getProjectArea()))
                    continue;
                boolean excluded = false;
                for (IWorkItemHandle handle : fExcluded)
                    excluded |= handle.sameItemId(workItem);
                if (!excluded)
                    result.add(workItem);
            }
        }
        return result;
    }

    @Override
    protected Control createExtendedContentArea(Composite parent) {
        return null;
    }

    @Override
    protected IDialogSettings getDialogSettings() {
        return new DialogSettings("WorkItemSelectionDialog"); //$NON-NLS-1$
    }

    @Override
    protected IStatus validateItem(Object item) {
        return Status.OK_STATUS;
    }

    @Override
    protected ItemsFilter createFilter() {
        return new ItemsFilter() {
            @Override
            public boolean matchItem(Object item) {
                String label = label((IWorkItem) item);
                String pattern = getPattern().replace("*", ""); //$NON-NLS-1$ //$NON-NLS-2$
                return matches(label) || label.toLowerCase().contains(pattern.toLowerCase());
            }

            @Override
            public boolean isConsistentItem(Object item) {
                return true;
            }
        };
    }

    @Override
    protected Comparator<Object> getItemsComparator() {
        return Comparator.comparingInt(o -> ((IWorkItem) o).getId());
    }

    @Override
    protected void fillContentProvider(AbstractContentProvider contentProvider, ItemsFilter itemsFilter, IProgressMonitor progressMonitor) throws CoreException {
        for (IWorkItem workItem : workItems())
            contentProvider.add(workItem, itemsFilter);
    }

    @Override
    public String getElementName(Object item) {
        return label((IWorkItem) item);
    }

    /*
     * What the dialog's "create a work item" link would run before creating one, and whether it is
     * shown and the choice limited to the project area: kept for the caller (the stand-in dialog
     * offers existing work items only).
     */
    private org.eclipse.jface.action.IAction fPreCreationAction;
    private Runnable fPreCreationRunnable;
    private boolean fShowCreateLink = true;
    private boolean fProjectAreaScoped;

    public void setPreCreationAction(org.eclipse.jface.action.IAction action) {
        fPreCreationAction = action;
    }

    public void setPreCreationRunnable(Runnable runnable) {
        fPreCreationRunnable = runnable;
    }

    public void setShowCreateLink(boolean show) {
        fShowCreateLink = show;
    }

    public void setProjectAreaScoped(boolean scoped) {
        fProjectAreaScoped = scoped;
    }

    /** Where the caret goes in the initial pattern. */
    public enum CaretPosition {
        START, END
    }

    /** The initial filter text, with the caret at its start or end. */
    public void setInitialPattern(String pattern, CaretPosition caretPosition) {
        setInitialPattern(pattern, caretPosition == CaretPosition.START ? CARET_BEGINNING : NONE);
    }
}
