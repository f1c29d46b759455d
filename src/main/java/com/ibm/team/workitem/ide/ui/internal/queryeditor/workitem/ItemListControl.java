/*
 * Shows the query's item values in a checkbox table backed by a list copied from the input, and
 * adds a toolbar action that opens an item picker. Picked items already in the list are selected
 * at once. The rest are fetched as complete items by a background job, added to the list and the
 * table on the UI thread, and then selected. The list fItems is shared by inputChanged, addItems,
 * getMissingItems and that job, and is returned as the resolved input. Adding needs an input with
 * a project area, which supplies the repository and project area for the picker.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.util.CollectionUtils;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerContext;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.ItemPickerUtil;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPickerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class ItemListControl extends AttributeListControl {
    
    
    /**
     * Two-phase job: runInBackground fetches the missing handles off the UI thread, and runInUI
     * merges them. setMissing and setSelection must be called before schedule, since
     * runInBackground reads fMissing directly.
     */
    private class ItemUpdater extends UIUpdaterJob {
        
        private List<IItemHandle> fMissing;
        private List<IItem> fResolvedMissing;
        private List<IItemHandle> fSelection;

        public ItemUpdater() {
            super(Messages.ItemListControl_UPDATING_ITEMS_JOB_MESSAGE); 
        }
        
        public void setMissing(List<IItemHandle> missing) {
            fMissing = missing;
        }
        
        public void setSelection(List<IItemHandle> selection) {
            fSelection = selection;
        }

        public IStatus runInBackground(IProgressMonitor monitor) {
            if (!fMissing.isEmpty()) {
                try {
                    // The repository is taken from the first handle's origin; the picker context
                    // is built for a single repository.
                    ITeamRepository repository = (ITeamRepository) fMissing.get(0).getOrigin();
                    // Complete items are fetched with flags 0, and removeNulls drops handles that
                    // could not be fetched.
                    fResolvedMissing = CollectionUtils.removeNulls(repository.itemManager().fetchCompleteItems(fMissing, 0, monitor));
                } catch (TeamRepositoryException e) {
                    // A failed fetch is logged and reported in the site's status line rather than
                    // thrown.
                    WorkItemIDEUIPlugin.getDefault().log(Messages.ItemListControl_UPDATING_ITEMS_ERROR, e); 
                    getSite().showStatusText(Messages.ItemListControl_COULD_NOT_ADD_ITEMS_ERROR); 
                }
            }
            return super.runInBackground(monitor);
        }
        
        /**
         * UI work is skipped if nothing was resolved or if the site was disposed while the job
         * ran.
         */
        public IStatus runInUI(IProgressMonitor monitor) {
            if (fResolvedMissing != null &&
                !fResolvedMissing.isEmpty() &&
                !getSite().isDisposed()) {
                // Added to the list so later getMissingItems calls count them as present, and to
                // the viewer before they are selected.
                fItems.addAll(fResolvedMissing);
                getCheckBoxTableViewer().add(fResolvedMissing.toArray());
                updateSelection(fSelection);
            }
            return super.runInUI(monitor);
        }
    }
    
    /**
     * Toolbar action that starts addItems; its icon and texts are set in the constructor.
     */
    private Action fAddContributorAction = new Action() {
        
        public void run() {
            addItems();  
        }
    };
    private ArrayList<IItemHandle> fItems;
    /**
     * A single job instance is reused for every add; each add sets its fields again before
     * scheduling.
     */
    private ItemUpdater fUpdater = new ItemUpdater();
    
    public ItemListControl(IQueryableAttribute attribute) {
        super(attribute);
        setWidthHintInChars(30);
        
        fAddContributorAction.setImageDescriptor(ImagePool.ADD_ITEM_ICON); 
        fAddContributorAction.setText(Messages.ItemListControl_ADD_ITEMS); 
        fAddContributorAction.setToolTipText(Messages.ItemListControl_SELECT_MORE_ITEMS); 
    }
    
    protected void initializeToolBar() {
        super.initializeToolBar();
        IToolBarManager toolBarManager = getSite().getToolBarManager();
        toolBarManager.add(fAddContributorAction);
        toolBarManager.update(false);
    }
    
    public boolean hasToolBarContributions() {
        return true;
    }
    
    /**
     * Array and List input are copied into a new ArrayList so later additions never touch the
     * caller's collection. Any other input, null included, leaves fItems as it was.
     */
    protected void inputChanged(Object input) {
        if (input instanceof Object[]) {
            fItems =  new ArrayList(Arrays.asList((Object[]) input));
        }
        if (input instanceof List) {
            fItems = new ArrayList<IItemHandle>((List<? extends IItemHandle>) input);
       }
        getViewer().setInput(fItems);
    }
    
    protected Object getResolvedInput() {
        return fItems;
    }
    
    private void addItems() {
        if (getInput() == null) {
            return; // We need to know the project so we can determine the repository
        }
        ITeamRepository repository = (ITeamRepository)getInput().getProjectArea().getOrigin();

        // A null picker ends the add without changes.
        IItemPicker picker = ItemPickerUtil.choosePicker(getShell());

        if (picker == null) {
            return;
        }

        // The context carries the current item list as filtered items and asks the picker to
        // include archived items.
        IItemPickerContext context = ItemPickerContext.builder()
           .shell(getShell())
           .teamRepository(repository)
           .projectArea(getInput().getProjectArea())
           .filteredItems(fItems)
           .includeArchived(true)
           .build();

        List<? extends IItemHandle> itemResults = picker.getItemResults(context);
        // Results are used only if the picker returned a list and its status is OK; an empty
        // result does nothing.
        if (itemResults != null && picker.getStatus().isOK()) {
            List<IItemHandle> selection = new ArrayList<IItemHandle>(itemResults);
            if(!selection.isEmpty()) {
                List<IItemHandle> missing = getMissingItems(selection);
                if (!missing.isEmpty()) {
                    fUpdater.setMissing(missing);
                    fUpdater.setSelection(selection);
                    fUpdater.schedule();
                } else {
                    updateSelection(selection);
                }
            }
        }
    }

    /**
     * The new selection is the picked handles followed by the current selection, so earlier checks
     * are kept. For example, picked [A] with [B] already selected gives [A, B].
     */
    private void updateSelection(List<IItemHandle> selection) {
        List<Object> newSelection = new ArrayList<Object>();
        newSelection.addAll(selection);
        newSelection.addAll(Arrays.asList(getSelectedElements()));
        getSelectionProvider().setSelection(new StructuredSelection(newSelection));        
    }
    
    /**
     * Returns the picked handles that the existing items, put into an ItemHandleAwareHashSet, do
     * not contain. For example, items [A, B] and picked [B, C] give [C]. If no input has set
     * fItems, the result is empty.
     */
    private List<IItemHandle> getMissingItems(List<IItemHandle> selection) {
        ArrayList<IItemHandle> missing = new ArrayList<IItemHandle>();
        if (fItems != null) {
            ItemHandleAwareHashSet<IItemHandle> existing = new ItemHandleAwareHashSet<IItemHandle>(fItems);
            for (Iterator<IItemHandle> iter = selection.iterator(); iter.hasNext();) {
                IItemHandle candidate = iter.next();
                if (!existing.contains(candidate)) {
                    missing.add(candidate);
                }
            }
            return missing;
        } else {
            return missing;
        }
    }
    
    /**
     * Parent shell for the picker and its context, taken from the table widget.
     */
    private Shell getShell() {
        return getCheckBoxTableViewer().getTable().getShell();
    }

}
