/*
 * Holds the list of work items for a query condition and offers a toolbar action to add more
 * through a work item picker. Its input provider combines the condition's values with recent
 * editor history entries. inputChanged copies the array or list it receives into fWorkItems, which
 * backs the viewer and is returned as the resolved input. Picked handles that are already listed
 * are only selected. The others go to the Updater job, which resolves them in the background, then
 * on the UI thread appends them to fWorkItems and the viewer and selects every picked item.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.util.CollectionUtils;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.NullAwareArrayContentProvider;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.SearchableViewerFilter;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TableViewerControl;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;

/**
 * Lists work items along with an action to add more
 */
public class WorkItemListControl extends TableViewerControl {
    /**
     * Keeps only the elements that matchesByName accepts, so the search box filters the listed
     * work items.
     */
    private class WorkItemFilter extends SearchableViewerFilter {
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            return matchesByName(viewer, element);
        }
    }

    /**
     * Job that resolves work item handles in its background phase and applies the results in its
     * UI phase; setMissing and setSelection must be called before schedule, since runInBackground
     * reads fMissing without a null check.
     */
    private class Updater extends UIUpdaterJob {
        private List<IWorkItemHandle> fMissing;
        private List<IWorkItem> fResolvedMissing;
        private List<IWorkItemHandle> fSelection;
        
        public Updater() {
            super(Messages.WorkItemListControl_UPDATING);
        }

        public void setMissing(List<IWorkItemHandle> missing) {
            fMissing = missing;
        }

        public void setSelection(List<IWorkItemHandle> selection) {
            fSelection = selection;
        }

        @Override
        public IStatus runInBackground(IProgressMonitor monitor) {
            // The client library is looked up from the first handle, so every missing handle is
            // resolved through that one client; an empty list skips resolution.
            if (!fMissing.isEmpty()) {
                IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(fMissing.get(0), IAuditableClient.class);
                try {
                    // Null entries in the resolved list are dropped before it is stored for the UI
                    // phase.
                    fResolvedMissing = CollectionUtils.removeNulls(auditableClient.resolveAuditables(fMissing, IWorkItem.SMALL_PROFILE, monitor));
                } catch (TeamRepositoryException e) {
                    // On failure the error is logged and a status message is shown on the site;
                    // this run resolves nothing new.
                    WorkItemIDEUIPlugin.getDefault().log(Messages.WorkItemListControl_ERROR_RESOLVING, e);
                    WorkItemListControl.this.getSite().showStatusText(Messages.WorkItemListControl_COULD_NOT_ADD_WORKITEMS);
                }
            }
            return super.runInBackground(monitor);
        }

        @Override
        public IStatus runInUI(IProgressMonitor monitor) {
            // Results are applied only when something was resolved and the site is not disposed,
            // because the control may have closed while the job ran.
            if (fResolvedMissing != null && !fResolvedMissing.isEmpty() && !WorkItemListControl.this.getSite().isDisposed()) {
                // fWorkItems and the viewer are extended together, so getResolvedInput matches
                // what is shown.
                fWorkItems.addAll(fResolvedMissing);
                WorkItemListControl.this.getViewer().add(fResolvedMissing.toArray());
                // Selects every picked handle, including the ones already listed, on top of the
                // existing selection.
                WorkItemListControl.this.updateSelection(fSelection);
            }
            return super.runInUI(monitor);
        }
    }

    private Action fAddWorkItemAction = new Action() {
        @Override
        public void run() {
            addWorkItems();
        }
    };

    /**
     * A single job instance is reused for every add, so each addWorkItems call overwrites its
     * fields.
     */
    private Updater fUpdater = new Updater();

    /**
     * The viewer's backing list, which is also the value getResolvedInput returns.
     */
    private ArrayList<Object> fWorkItems;
    
    private final WorkItemFilter fFilter;

    public WorkItemListControl() {
        // Input comes from WorkItemProviders, which adds recent editor history entries to the
        // condition's work items.
        setInputProvider(WorkItemProviders.createInputProvider());
        setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
        setPopupLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
        setContentProvider(new NullAwareArrayContentProvider());
        setPopupContentProvider(new NullAwareArrayContentProvider());
        setWidthHintInChars(30);
        
        fAddWorkItemAction.setImageDescriptor(ImagePool.WORK_ITEMS);
        fAddWorkItemAction.setText(Messages.WorkItemListControl_ADD_WORK_ITEMS);
        fAddWorkItemAction.setToolTipText(Messages.WorkItemListControl_ADD_WORK_ITEMS_TOOLTIP);

        fFilter = new WorkItemFilter();
        setFilters(fFilter);
    }
    
    @Override
    protected void initializeToolBar() {
        // The base toolbar items come first, then the add action is appended.
        super.initializeToolBar();
        final IToolBarManager toolBarManager = getSite().getToolBarManager();
        toolBarManager.add(fAddWorkItemAction);
        toolBarManager.update(false);
    }

    @Override
    public boolean hasToolBarContributions() {
        return true;
    }

    @Override
    protected void inputChanged(Object input) {
        // Arrays and lists are copied into a new ArrayList, so later additions leave the caller's
        // collection unchanged; any other input leaves fWorkItems as it was.
        if (input instanceof Object[]) {
            fWorkItems = new ArrayList<Object>(Arrays.asList((Object[])input));
        }
        if (input instanceof List<?>) {
            fWorkItems = new ArrayList<Object>((List<?>)input);
        }
        getViewer().setInput(fWorkItems);
    }
    
    @Override
    protected Object getResolvedInput() {
        return fWorkItems;
    }    

    private void addWorkItems() {
        // Without input there is no project area from which to find the repository, so the action
        // does nothing.
        if (getInput() == null)
            return;
        
        // The picker is opened against the repository that the project area handle came from.
        final ITeamRepository repository = (ITeamRepository) getInput().getProjectArea().getOrigin();
        final List<IWorkItemHandle> workItems = Arrays.asList(WorkItemSelectionDialog.getWorkItems(getShell(), repository));
        if (!workItems.isEmpty()) {
            final List<IWorkItemHandle> toResolve = new ArrayList<IWorkItemHandle>();
            // The listed items are put in an ItemHandleAwareHashSet, and each picked handle is
            // checked against it: picking items 1 and 2 while 1 is listed sends only 2 to be
            // resolved.
            final ItemHandleAwareHashSet<Object> values = new ItemHandleAwareHashSet<Object>(fWorkItems);
            for (final IWorkItemHandle workItem : workItems) {
                if (!values.contains(workItem))
                    toResolve.add(workItem);
            }
            // When every picked item is already listed, no job runs and the selection is updated
            // at once.
            if (!toResolve.isEmpty()) {
                fUpdater.setMissing(toResolve);
                fUpdater.setSelection(workItems);
                fUpdater.schedule();
            } else {
                updateSelection(workItems);
            }
        }
    }

    /**
     * The picked handles go first, then the current selection, so earlier selections are kept.
     */
    private void updateSelection(List<IWorkItemHandle> workItems) {
        List<Object> newSelection = new ArrayList<Object>();
        newSelection.addAll(workItems);
        newSelection.addAll(Arrays.asList(getSelectedElements()));
        getSelectionProvider().setSelection(new StructuredSelection(newSelection));
    }
    
	private Shell getShell() {
		return getViewer().getTable().getShell();
	}
}
