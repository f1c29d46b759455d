/*
 * Shows the query's contributor values in a checkbox table backed by a list copied from the input,
 * and adds a toolbar action that opens a contributor selection dialog. Chosen contributors already
 * in the list are selected at once. The rest are fetched as full contributors by a background job,
 * added to the list and the table on the UI thread, and only then selected. The list fContributors
 * is shared by inputChanged, getMissingContributors and that job, and is returned as the resolved
 * input. Adding does nothing until an input with a project area is set, because the repository
 * comes from that project area.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.util.CollectionUtils;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.NullAwareArrayContentProvider;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TableViewerControl;
import com.ibm.team.workitem.rcp.core.internal.FavoriteValues;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeComparatorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

/**
 * A viewer for displaying a list of team members. This list of team members is static, meaning it is
 * saved as a parameter in the query.  The list can be modified using an "Add Users" button provided from
 * this viewer's toolbar.  The add users button will open a dialog that allows the user to select the project
 * or team areas that they would like to add users from.
 *
 */
public class ContributorListControl extends TableViewerControl {
    
    /**
     * Two-phase job: runInBackground fetches the missing handles off the UI thread, and runInUI
     * merges them into the list and the table. setMissing and setSelection must be called before
     * schedule, since runInBackground reads fMissing directly.
     */
    private class ContributorUpdater extends UIUpdaterJob {
        
        /**
         * Chosen handles that are not yet in fContributors and still need fetching.
         */
        private List<IContributorHandle> fMissing;
        /**
         * Full contributors fetched for fMissing, with nulls removed; assigned only when the fetch
         * succeeds.
         */
        private List<IContributor> fResolvedMissing;
        /**
         * Every handle the user chose, applied as the selection once the merge is done.
         */
        private List<IContributorHandle> fSelection;

        public ContributorUpdater() {
            super(Messages.ContributorListControl_UPDATING_USERS_JOB_MESSAGE);
        }
        
        public void setMissing(List<IContributorHandle> missing) {
            fMissing = missing;
        }
        
        public void setSelection(List<IContributorHandle> selection) {
            fSelection = selection;
        }

        public IStatus runInBackground(IProgressMonitor monitor) {
            if (!fMissing.isEmpty()) {
                // The client library is looked up from the first handle; every handle comes from
                // one dialog opened on a single repository.
                IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(fMissing.get(0), IAuditableClient.class);
                try {
                    // removeNulls drops handles that could not be resolved, so only contributors
                    // that were found reach the table.
                    fResolvedMissing = CollectionUtils.removeNulls(auditableClient.resolveAuditables(fMissing, ItemProfile.CONTRIBUTOR_DEFAULT, monitor));
                } catch (TeamRepositoryException e) {
                    // A failed fetch is logged and reported in the site's status line rather than
                    // thrown, so the job still finishes through super.runInBackground.
                    WorkItemIDEUIPlugin.getDefault().log(Messages.ContributorListControl_UPDATING_USERS_ERROR, e);
                    getSite().showStatusText(Messages.ContributorListControl_COULD_NOT_ADD_USERS_ERROR);
                }
            }
            return super.runInBackground(monitor);
        }
        
        public IStatus runInUI(IProgressMonitor monitor) {
            // UI work is skipped if nothing was resolved or if the site was disposed while the job
            // ran.
            if (fResolvedMissing != null &&
                !fResolvedMissing.isEmpty() &&
                !getSite().isDisposed()) {
                // Added to the backing list so a later getMissingContributors counts them as
                // present, and to the viewer so they can be selected next.
                fContributors.addAll(fResolvedMissing);
                getCheckBoxTableViewer().add(fResolvedMissing.toArray());
                updateSelection(fSelection);
            }
            return super.runInUI(monitor);
        }
    }
    
    /**
     * Toolbar action that starts addContributors; its icon and texts are set in the constructor.
     */
    private Action fAddContributorAction = new Action() {
        
        public void run() {
            addContributors();  
        }
    };
    /**
     * Mutable copy of the input made in inputChanged; the updater job appends to it and
     * getResolvedInput returns it.
     */
    private ArrayList<Object> fContributors;
    /**
     * A single job instance is reused for every add; each add sets its fields again before
     * scheduling.
     */
    private ContributorUpdater fUpdater = new ContributorUpdater();
    
    /**
     * The table and the popup each get their own label and content providers, and the width hint
     * is 30 characters.
     */
    public ContributorListControl(IQueryableAttribute attribute) {
        setComparator(AttributeComparatorFactory.createComparator(attribute));
        setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
        setPopupLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
        setInputProvider(new ContributorInputProvider(attribute));
        setContentProvider(new NullAwareArrayContentProvider());
        setPopupContentProvider(new NullAwareArrayContentProvider());
        setWidthHintInChars(30);
        
        fAddContributorAction.setImageDescriptor(ImagePool.ADD_USER);
        fAddContributorAction.setText(Messages.ContributorListControl_ADD_USERS); 
        fAddContributorAction.setToolTipText(Messages.ContributorListControl_SELECT_MORE_USERS); 
    }
    
    /**
     * Appends the add action after the base class's toolbar items; update(false) refreshes the
     * toolbar without forcing it.
     */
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
     * Array and List input are both copied into a new ArrayList, so later additions never touch
     * the caller's collection; for example, an Object[] of two contributors becomes a list of size
     * 2. Any other input, null included, leaves fContributors as it was, and that value is set on
     * the viewer.
     */
    protected void inputChanged(Object input) {
        if (input instanceof Object[]) {
            fContributors = new ArrayList<Object>(Arrays.asList((Object[]) input));
        }
        if (input instanceof List) {
            fContributors = new ArrayList<Object>((List<?>) input);
       }
        getViewer().setInput(fContributors);
    }
    
    protected Object getResolvedInput() {
        return fContributors;
    }
    
    private void addContributors() {
        if (getInput() == null) {
            return; // We need to know the project so we can determine the repository
        }
        ITeamRepository repository = (ITeamRepository)getInput().getProjectArea().getOrigin();
        // The dialog starts with the currently selected elements.
        TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(getShell(), repository, Arrays.asList(getSelectedElements()), true);
        dialog.setTitle(Messages.ContributorListControl_ADD_USERS); 
        dialog.setMessage(Messages.ContributorListControl_CHOOSE_USERS_MESSAGE); 
        // Nothing happens when the dialog is cancelled or returns no contributors.
        if (dialog.open() == IDialogConstants.OK_ID) {
            IContributorHandle[] contributors = dialog.getContributorResult();
            if(contributors.length > 0) {
                List<IContributorHandle> selection = Arrays.asList(contributors);
                // The chosen contributors are recorded as favourite values under a fixed key
                // before the list is updated.
                FavoriteValues.getInstance().addItems("com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem", selection);
                List<IContributorHandle> missing = getMissingContributors(selection);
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
     * The new selection is the chosen handles followed by the current selection, so earlier checks
     * are kept. For example, chosen [A, B] with [C] already selected gives [A, B, C].
     */
    private void updateSelection(List<IContributorHandle> selection) {
        List<Object> newSelection = new ArrayList<Object>();
        newSelection.addAll(selection);
        newSelection.addAll(Arrays.asList(getSelectedElements()));
        getSelectionProvider().setSelection(new StructuredSelection(newSelection));        
    }
    
    /**
     * Returns the chosen handles that the existing entries, put into an ItemHandleAwareHashSet, do
     * not contain. For example, list [A, B] and selection [B, C] give [C]. If no input has set
     * fContributors, the result is empty, so the caller selects directly without fetching.
     */
    private List<IContributorHandle> getMissingContributors(List<IContributorHandle> selection) {
        ArrayList<IContributorHandle> missing = new ArrayList<IContributorHandle>();
        if (fContributors != null) {
            ItemHandleAwareHashSet<Object> existing = new ItemHandleAwareHashSet<Object>(fContributors);
            for (Iterator<IContributorHandle> iter = selection.iterator(); iter.hasNext();) {
                IContributorHandle candidate = iter.next();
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
     * Parent shell for the selection dialog, taken from the table widget.
     */
    private Shell getShell() {
        return getCheckBoxTableViewer().getTable().getShell();
    }

}
