/*
 * Lists the process areas and users a query is shared with, and lets the user add or remove them.
 * The table is filled only by a job that update schedules on associations changes: it resolves
 * process-area and contributor targets off the UI thread and then hands them to the table on the
 * UI thread. The Share button opens a menu of two actions that pick targets in dialogs and
 * associate them. Remove disassociates the selected rows. Both edit the working copy, not the
 * table. setInput hands the working copy to the actions, so it needs createContent to have built
 * them first.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.client.query.WorkingCopyChangeEvent;
import com.ibm.team.workitem.common.internal.util.CollectionUtils;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IAssociation;
import com.ibm.team.workitem.common.query.IAssociations;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.util.SectionUtils;
import com.ibm.team.workitem.rcp.ui.internal.util.ButtonUtils;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.Section;

public class SharingPart extends QueryEditorFormPart {

    public static final String PART_ID = "com.ibm.team.query.part.sharing"; //$NON-NLS-1$

    /**
     * Base for the two share actions: it holds the shell used to parent dialogs and the working
     * copy being edited.
     */
    private static class ShareWithAuditableAction extends Action {
        private Shell fShell;
        private IQueryDescriptor fWorkingCopy;

        public ShareWithAuditableAction(String title, Shell shell) {
            super(title);
            fShell = shell;
        }

        /**
         * Must be called before run; both subclasses do nothing while the working copy is null.
         */
        public void setWorkingCopy(IQueryDescriptor workingCopy) {
            fWorkingCopy = workingCopy;
        }

        protected void associate(IAuditableHandle handle) {
            if (handle != null) {
                // Null handles are ignored, and a target that is already associated is not added a
                // second time when picked again.
                if (!fWorkingCopy.getAssociations().containsTarget(handle)) {
                    IAssociation association = fWorkingCopy.getAssociations()
                            .createAssociation(handle);
                    fWorkingCopy.getAssociations().associate(association);
                }
            }
        }

        protected Shell getShell() {
            return fShell;
        }

        protected IQueryDescriptor getWorkingCopy() {
            return fWorkingCopy;
        }
    }

    static class ShareWithProcessAreaAction extends ShareWithAuditableAction {
        
        /**
         * Hides every project area except the query's own; any element that is not a project area
         * handle passes unchanged.
         */
        private ViewerFilter fFilter = new ViewerFilter() {

            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                if (element instanceof IProjectAreaHandle) {
                    IProjectAreaHandle projectArea = (IProjectAreaHandle) element;
                    return projectArea.sameItemId(getWorkingCopy().getProjectArea());
                }
                return true;
            }
        };
        
        public ShareWithProcessAreaAction(Shell shell) {
            super(Messages.SharingPart_TEAM_AREA_LABEL, shell);
        }

        @Override
        public void run() {
            if (getWorkingCopy() != null) {
                // The dialog browses from the working copy's origin, applies the filter above and
                // allows several areas to be picked at once.
                ProcessAreaSelectionDialog dialog = new ProcessAreaSelectionDialog(getShell(), false);
                dialog.setAllowMultiple(true);
                dialog.addFilter(fFilter);
                dialog.setInput(getWorkingCopy().getOrigin());
        
                if (dialog.open() == Window.OK) {
                    IProcessArea[] processAreas = dialog.getSelectedProcessAreas();
                    // A null result is ignored; each picked area goes through associate, which
                    // skips ones already shared.
                    if (processAreas != null) {
                        for (IProcessArea processArea : processAreas) {
                            associate(processArea);
                        }
                    }
                }
            }
        }
    }

    private static class ShareWithContributorAction extends
            ShareWithAuditableAction {
        public ShareWithContributorAction(Shell shell) {
            super(Messages.SharingPart_USER_LABEL, shell);
        }

        @Override
        public void run() {
            if (getWorkingCopy() != null) {
                // The repository for the user dialog is taken from the origin of the query's
                // project area handle.
                ITeamRepository repository = (ITeamRepository) getWorkingCopy().getProjectArea().getOrigin();
                
                List<IContributorHandle> filteredContributors = getFilteredContributors();
                
                TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(getShell(), repository, filteredContributors, true);
                dialog.setTitle(Messages.SharingPart_SELECT_USER);
                dialog.setShellTitle(Messages.SharingPart_SELECT_USER);
                dialog.setMessage(Messages.SharingPart_SELECT_USERS_QUERY_MESSAGE);
                if (dialog.open() == Window.OK) {
                    IContributorHandle selected[] = dialog.getContributorResult();
                    // A cancelled dialog, or a null or empty result, leaves the associations
                    // unchanged.
                    if (selected != null && selected.length > 0) 
                        for (IContributorHandle contributorHandle : selected) {
                            associate(contributorHandle);
                        }
                        return;
                }
            }
        }

		private List<IContributorHandle> getFilteredContributors() {
			// attempt to filter out contributors already in the list
			List<IAssociation> filteredAssociations = getWorkingCopy().getAssociations().filterTargets(IContributorHandle.class);
			// The cast depends on filterTargets having kept only associations whose targets are
			// contributor handles.
			ArrayList<IContributorHandle> filtered = new ArrayList<IContributorHandle>(filteredAssociations.size());
			for (IAssociation association : filteredAssociations) {
				filtered.add((IContributorHandle) association.getTarget());
			}
			return filtered;
		}
    }

    /**
     * Only associations property events reach update, so only they reschedule the resolving job.
     */
    private static final String[] HANDLED_ATTRIBUTES = {
        IQueryDescriptor.ASSOCIATIONS_PROPERTY
    };
    /**
     * Minimum table width in average character widths; createContent converts it to pixels.
     */
    private static final int MAGIC_WIDTH_HINT_IN_CHARS = 16;
    
    /**
     * Runs in two phases: runInBackground resolves targets into fAssociationTargets, then runInUI
     * puts them in the table. The field is left null on a repository failure, so the table then
     * keeps its previous contents.
     */
    private UIUpdaterJob fAssociationUpdater = new UIUpdaterJob(Messages.SharingPart_RESOLVING_JOB_MESSAGE) {
        
        private List<IAuditableHandle> fAssociationTargets;
        
        @Override
        public IStatus runInBackground(IProgressMonitor monitor) {
            try {
                // The 100 progress units are split evenly, 50 for resolving process areas and 50
                // for users.
                monitor.beginTask(getName(), 100);
                
                IAssociations associations = getInput().getWorkingCopy().getQueryDescriptor().getAssociations();
                // Capacity covers every association, though only process-area and contributor
                // targets are added.
                ArrayList<IAuditableHandle> associationTargets = new ArrayList<IAuditableHandle>(associations.getContents().size());
                
                List<IAssociation> processAreaAssociations = associations.filterTargets(IProcessAreaHandle.class);
                List<IAssociation> contributorAssociations = associations.filterTargets(IContributorHandle.class);
                
                // Process areas are added before users, and the viewer has no sorter, so the table
                // lists them in that order.
                associationTargets.addAll(resolveAuditables(processAreaAssociations, ItemProfile.PROCESS_AREA_DEFAULT, new SubProgressMonitor(monitor, 50)));
                associationTargets.addAll(resolveAuditables(contributorAssociations, ItemProfile.CONTRIBUTOR_DEFAULT, new SubProgressMonitor(monitor, 50)));
                
                fAssociationTargets = associationTargets;
            } catch (TeamRepositoryException e) {
                // A failure in either resolve discards both lists, not just the one that failed.
                fAssociationTargets = null;
            } finally {
                monitor.done();
            }
            return super.runInBackground(monitor);
        }
        
        private <T extends IAuditable> Collection<T> resolveAuditables(List<IAssociation> input, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException {
            // An empty list returns at once, skipping the client library lookup and the repository
            // call.
            if (input.isEmpty()) {
                return Collections.emptyList();
            }
            ArrayList<IAuditableHandle> handles = new ArrayList<IAuditableHandle>();
            for (IAssociation association : input) {
                handles.add(association.getTarget());
            }
            
            // The client library is looked up through the input's item handle, and the targets are
            // resolved with the given profile.
            IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(getInput().getItemHandle(), IAuditableClient.class);
            // The resolved list passes through CollectionUtils.removeNulls and is then cast to the
            // profile's item type.
            return (Collection<T>) CollectionUtils.removeNulls(auditableClient.resolveAuditables(handles, profile, monitor));
        }

        @Override
        public IStatus runInUI(IProgressMonitor monitor) {
            // Only a successful background pass replaces the table's rows.
            if (fAssociationTargets != null) {
                fTableViewer.setInput(fAssociationTargets.toArray());
            }
            return super.runInUI(monitor);
        }
        
    };

    private SelectionAdapter fRemoveListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            removeAssociationTarget();
        }
    };
    
    private ISelectionChangedListener fEnablementUpdater = new ISelectionChangedListener() {

        @Override
        public void selectionChanged(SelectionChangedEvent event) {
            // Remove is enabled exactly while the table has a non-empty selection, updated through
            // post-selection events.
            fRemoveButton.setEnabled(!event.getSelection().isEmpty());
        }
        
    };

    private TableViewer fTableViewer;
    private Button fRemoveButton;
    private ILabelProvider fLabelProvider;
    private ShareWithProcessAreaAction fShareWithProcessAreaAction;
    private ShareWithContributorAction fShareWithContributorAction;

    @Override
    protected String[] getHandledAttributes() {
        return HANDLED_ATTRIBUTES;
    }

    @Override
    protected void update(WorkingCopyChangeEvent event) {
        // Any associations change, including the synthetic one from setInput, reruns the whole
        // resolve rather than patching the table.
        fAssociationUpdater.schedule();
    }

    @Override
    public void setInput(Object input) {
        // Needs a QueryEditorInput and a prior createContent: getInput is used without a null
        // check, and the actions are built in createContent.
        super.setInput(input);
        
        IQueryDescriptor workingCopy = getInput().getWorkingCopy().getQueryDescriptor();
        fShareWithProcessAreaAction.setWorkingCopy(workingCopy);
        fShareWithContributorAction.setWorkingCopy(workingCopy);
    }

    @Override
    public void createContent(Composite parent) {
        // The explanation goes on the enclosing section, which SectionUtils finds from the parent.
        setDescription(parent);
        
        // Two columns: the table spans two rows on the left, with Share above Remove on the right.
        parent.setLayout(new GridLayout(2, false));
        QueryEditorToolkit toolkit = (QueryEditorToolkit) getSite().getToolkit();
        
        Composite border = toolkit.createBorder(parent);
        Table table = toolkit.createTable(border, SWT.NONE);
        table.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
        fLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
        fTableViewer = new TableViewer(table);
        fTableViewer.setLabelProvider(fLabelProvider);
        fTableViewer.setContentProvider(new ArrayContentProvider());
        fTableViewer.addPostSelectionChangedListener(fEnablementUpdater);
        
        int minWidth = Utils.convertWidthInCharsToPixels(fTableViewer.getControl(), MAGIC_WIDTH_HINT_IN_CHARS);
        // The height hint is three table rows; with an item height of 18 px that is 54 px.
        int minHeight = table.getItemHeight() * 3;
        GridDataFactory.fillDefaults().grab(true, true).hint(minWidth, minHeight).span(1, 2).applyTo(border);
        
        // The Share button gets no selection listener of its own; its two actions come only from
        // this menu, which ButtonUtils.installMenu attaches.
        MenuManager shareWithMenu = new MenuManager("#Popup");
        
        // Both actions share the parent's shell for their dialogs and have no working copy until
        // setInput.
        fShareWithProcessAreaAction = new ShareWithProcessAreaAction(parent.getShell());
        fShareWithContributorAction = new ShareWithContributorAction(parent.getShell());
        
        shareWithMenu.add(fShareWithProcessAreaAction);
        shareWithMenu.add(fShareWithContributorAction);
        
        Button shareWithButton = createButton(parent, Messages.SharingPart_SHARE_BUTTON);
        ButtonUtils.installMenu(shareWithButton, shareWithMenu);

        fRemoveButton = createButton(parent, Messages.SharingPart_REMOVE_BUTTON);
        fRemoveButton.addSelectionListener(fRemoveListener);
        // Starts disabled because the table begins with no selection.
        fRemoveButton.setEnabled(false);
    }
    
    private Button createButton(Composite parent, String label) {
    	Button button = getSite().getToolkit().createButton(parent, label, SWT.FLAT);
        // Takes the toolkit's background colour so the flat button blends into the form.
        button.setBackground(getSite().getToolkit().getColors().getBackground());
		button.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		return button;
	}

    private void setDescription(Composite parent) {
        Section section = SectionUtils.getSection(parent);
        section.setDescription(Messages.SharingPart_SECTION_EXPLANATION);
    }
    
    private void removeAssociationTarget() {
        IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
        IAssociations associations = getInput().getWorkingCopy().getQueryDescriptor().getAssociations();
        // Each selected handle is wrapped in a new association and disassociated; non-handle
        // elements are skipped.
        for (Object selected : selection.toList()) {
            if (selected instanceof IAuditableHandle) {
                IAssociation association = associations.createAssociation((IAuditableHandle) selected);
                associations.disassociate(association);
            }
        }
    }

    @Override
    public void dispose() {
        // The label provider exists only after createContent, so it is null if the part is
        // disposed earlier; the base dispose then removes the working-copy listener.
        if (fLabelProvider != null) {
            fLabelProvider.dispose();
        }
        super.dispose();
    }
    
    @Override
    public boolean stretchHorizontally() {
        return true;
    }
    
    @Override
    public boolean stretchVertically() {
        return true;
    }
}
