/*
 * Edits a list of default contributors kept in a process configuration, where each child element
 * named "value" stores one user id in its "content" string. setInput stores the configuration and
 * process item and reads the ids, which a background job looks up and resolves into contributors
 * held in fContributors, the set the table viewer shows. Adding goes through the contributor item
 * picker and a second job that appends one "value" child per new contributor; removing deletes the
 * matching children and rows. createContent has to run before setInput, because reading the
 * configuration already writes to the viewer.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.internal.util.WorkItemQueries;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectlet;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerContext;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerManager;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPickerContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Aspectlet for managing a list of contributors as default configured values
 * for an attribute
 * 
 */
public class DefaultContributorsConfigurationAspectlet extends ValueProviderAspectlet {

    /**
     * Configuration whose "value" children are read and written here; it is set by setInput and
     * must be present before add or remove run.
     */
    private Configuration          fConfiguration;
    /**
     * Process item passed to the picker; its origin is cast to ITeamRepository to get the
     * IAuditableCommon client library used for every lookup.
     */
    private IProcessItem           fProcessItem;
    private TableViewer            fViewer;
    /**
     * Resolved contributors currently listed. It becomes the viewer input once loading finishes,
     * is kept in step with the viewer by add and remove, and is handed to the picker as the items
     * to filter out.
     */
    private ItemHandleAwareHashSet<IContributor> fContributors = new ItemHandleAwareHashSet<IContributor>();

    @Override
    public void createContent(Composite parent, FormToolkit toolkit) {
        parent.setLayout(GridLayoutFactory.fillDefaults().create());

        final Composite container = toolkit.createComposite(parent, SWT.NONE);
        container.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label label = toolkit.createLabel(container, Messages.DefaultContributorsConfigurationAspectlet_CONTRIBUTORS, SWT.NONE);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

        fViewer = new TableViewer(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        toolkit.adapt(fViewer.getControl(), true, false);
        fViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Draw the border on the control if drawn in a form
        fViewer.getControl().setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
        // The input is either the contributor set, or a single status string such as the loading
        // or error text, which then shows as the table's only row; any other input gives an empty
        // table.
        fViewer.setContentProvider(new IStructuredContentProvider() {
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

            public void dispose() {
            }

            public Object[] getElements(Object inputElement) {
                if (inputElement instanceof Set) {
                    return ((Set<?>) inputElement).toArray();
                }
                if (inputElement instanceof String) {
                    return new Object[] { inputElement };
                }
                return new Object[0];
            }
        });
        // Status strings are shown as they are; every other element falls through to the default
        // text.
        fViewer.setLabelProvider(new StandardLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof String) {
                    return (String) element;
                }
                return super.getText(element);
            }
        }, new ElementRemovedNotifierImpl()));
        // The comparer decides element equality inside the viewer, which matters when add and
        // remove pass contributor objects to fViewer.add and fViewer.remove.
        fViewer.setComparer(new ItemHandleComparer());
        // The default ViewerSorter orders the rows by their label text.
        fViewer.setSorter(new ViewerSorter());
        createContextMenu(fViewer);

        final Composite buttons = toolkit.createComposite(container, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        buttons.setLayout(layout);
        buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));

        Button button = toolkit.createButton(buttons, Messages.DefaultContributorsConfigurationAspectlet_ADD, SWT.NONE);
        button.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                add();
            }
        });

        final Button remove = toolkit.createButton(buttons, Messages.DefaultContributorsConfigurationAspectlet_REMOVE, SWT.NONE);
        remove.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        // The viewer has no input yet, so Remove starts disabled; the listener below then enables
        // it whenever the selection is not empty.
        remove.setEnabled(!fViewer.getSelection().isEmpty());
        remove.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                remove();
            }
        });
        fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                remove.setEnabled(!event.getSelection().isEmpty());
            }
        });

    }

    /**
     * Open the dialog for adding new contributors
     */
    private void add() {
        // Picks contributors through the shared item picker, then resolves the chosen handles off
        // the UI thread and records each new one as a "value" child before updating the table on
        // the UI thread.
        IItemPicker itemPicker = ItemPickerManager.getItemPicker(IContributor.ITEM_TYPE);
        // Contributors already listed are passed as filtered items, and archived contributors are
        // excluded from the choice.
        IItemPickerContext context = ItemPickerContext.builder()
                .shell(fViewer.getControl().getShell())
                .processItem(fProcessItem)
                .title(Messages.DefaultContributorsConfigurationAspectlet_SELECT_USERS)
                .message(Messages.DefaultContributorsConfigurationAspectlet_SELECT_USERS_MESSAGE)
                .filteredItems(new ArrayList<IContributor>(fContributors))
                .includeArchived(false).build();
        
        @SuppressWarnings("unchecked")
        final List<IContributorHandle> itemResult = (List<IContributorHandle>)itemPicker.getItemResults(context);
        // Nothing changes when the picker returns no handles or reports a status that is not OK.
        if (itemResult == null || itemResult.isEmpty() || !itemPicker.getStatus().isOK()) {
            return;
        }

        final UIUpdaterJob job = new UIUpdaterJob(Messages.DefaultContributorsConfigurationAspectlet_UPDATING_VALUES) {
            // Set in the background part once any configuration child is added, and read in the UI
            // part to decide whether to mark the aspectlet dirty.
            private boolean fDirty = false;
            // Contributors added in this run; they are collected in the background and pushed into
            // fContributors and the viewer only in runInUI.
            private List<IContributor> fAddedContributors = new ArrayList<IContributor>();
                
            @Override
            public IStatus runInBackground(IProgressMonitor monitor) {
                try {
                    IAuditableCommon auditableCommon = (IAuditableCommon) ((ITeamRepository) fProcessItem.getOrigin()).getClientLibrary(IAuditableCommon.class);
                    List<IContributor> contributors = auditableCommon.resolveAuditables(itemResult, ItemProfile.CONTRIBUTOR_DEFAULT, monitor);

                    for (IContributor contributor: contributors) {

                        // Null results and contributors the set already contains are skipped, so
                        // no second "value" entry is written for them.
                        if (contributor != null && !fContributors.contains(contributor)) {
                            fAddedContributors.add(contributor);

                            // Each contributor gets a new "value" element under the
                            // configuration's own element, with the user id written to its
                            // "content" string; remove and readConfiguration look for exactly
                            // these names.
                            ProcessConfigurationElement element = new ProcessConfigurationElement((AbstractElement) fConfiguration.internalGetElement(), null, "value", null); //$NON-NLS-1$
                                        
                            Configuration value = new Configuration(element);
                            fConfiguration.addChild(value);
                            value.setString("content", contributor.getUserId()); //$NON-NLS-1$                  
                            fDirty =true;
                        }
                    }

                } catch (TeamRepositoryException e) {
                    // A lookup failure ends the background part with an error status; children
                    // added before the failure stay in the configuration.
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.DefaultContributorsConfigurationAspectlet_ERROR_FETCHING_USERS, e); //$NON-NLS-1$
                }
                return Status.OK_STATUS;
            }

            @Override
            public IStatus runInUI(IProgressMonitor monitor) {
                if (fDirty) {
                    setDirty();
                }
                fContributors.addAll(fAddedContributors);
                // The set and the viewer receive the same new contributors, so the table stays in
                // step with fContributors.
                fViewer.add(fAddedContributors.toArray());
                
                return Status.OK_STATUS;
            }
        };
        job.setUser(true);
        job.schedule();
    }
    
    /**
     * Remove any selected contributors
     */
    private void remove() {
        // Only IContributor rows count, so a selected status string is ignored. For each
        // contributor, every "value" child whose "content" equals its user id is deleted, so
        // duplicate entries for one user all go, and removed gets one entry per deleted child.
        IStructuredSelection selection = ((IStructuredSelection) fViewer.getSelection());
        List<IContributor> removed = new ArrayList<IContributor>();
        for (Object o: selection.toList()) {
            if (o instanceof IContributor) {
                String user = ((IContributor) o).getUserId();
                for (Iterator<Configuration> it = fConfiguration.internalGetChildren().iterator(); it.hasNext();) {
                    IConfiguration element = it.next();
                    if ("value".equals(element.getElementName())) { //$NON-NLS-1$
                        String userId = element.getString("content"); //$NON-NLS-1$
                        if (user.equals(userId)) {
                            // Deleting through the iterator keeps the loop over the children valid
                            // while it runs.
                            it.remove();
                            removed.add((IContributor) o);
                            setDirty();
                        }
                    }
                }    
            }
        }
        // The set and the table are updated after the scan, and only with contributors whose
        // entries were actually found.
        fContributors.removeAll(removed);
        fViewer.remove(removed.toArray());
    }

    private void createContextMenu(final Viewer viewer) {
        MenuManager menuMgr = new MenuManager("#PopupMenu");//$NON-NLS-1$
        // The menu is emptied before each showing and rebuilt from the current selection in
        // menuAboutToShow.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {

                final IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();

                Action remove = new Action(Messages.DefaultContributorsConfigurationAspectlet_REMOVE) {
                    public void run() {
                        remove();
                    }
                };

                Action add = new Action(Messages.DefaultContributorsConfigurationAspectlet_ADD) {
                    public void run() {
                        add();
                    }
                };

                // An empty selection offers only Add; a non-empty one offers only Remove, and only
                // if it holds at least one contributor, so a selection of status strings gives an
                // empty menu.
                if (selection.isEmpty()) {
                    manager.add(add);

                } else {
                    boolean removeEnabled = false;
                    for (Object o: selection.toList()) {
                        if (o instanceof IContributor) {
                            removeEnabled = true;
                            break;
                        }
                    }
                    if (removeEnabled) {
                      manager.add(remove);
                    }
                }
            }
        });
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
    }

    @Override
    public void dispose() {
       
    }

    @Override
    public void setInput(Configuration configuration, IProcessItem processItem) {
        fConfiguration = configuration;
        fProcessItem = processItem;
        readConfiguration();
    }

    /**
    * Read in the existing configuration values
    */
    private void readConfiguration() {
        // Children named "value" hold one user id each in "content"; when there are none the table
        // gets an empty input and no job runs.
        final List<IConfiguration> values = fConfiguration.getChildren("value"); //$NON-NLS-1$

        if (!values.isEmpty()) {
            // While the lookup runs the table shows the loading text as its only row and stays
            // disabled until runInUI enables it again.
            fViewer.setInput(Messages.DefaultContributorsConfigurationAspectlet_LOADING);
            fViewer.getControl().setEnabled(false);

            final UIUpdaterJob job = new UIUpdaterJob(Messages.DefaultContributorsConfigurationAspectlet_UPDATING_VALUES) {

                // Lookup failure from the background part, shown as the table's only row in
                // runInUI.
                private Exception fError;

                @Override
                public IStatus runInBackground(IProgressMonitor monitor) {
                    List<String> userIds = new ArrayList<String>();
                    for (IConfiguration value : values) {
                        String userId = value.getString("content"); //$NON-NLS-1$

                        // Missing or blank ids are skipped; for example contents "u1", " " and
                        // null give the single id "u1".
                        if (userId == null || "".equals(userId.trim())) { //$NON-NLS-1$
                            continue;
                        }
                        userIds.add(userId);
                    }

                    try {
                        IAuditableCommon auditableCommon = (IAuditableCommon) ((ITeamRepository) fProcessItem.getOrigin()).getClientLibrary(IAuditableCommon.class);
                        // The remaining ids are looked up as contributor handles in one query,
                        // then resolved and added to fContributors.
                        QueryIterator<IContributorHandle> iterator = WorkItemQueries.contributorsByUserId(auditableCommon, userIds.toArray(new String[userIds.size()]));
                        List<IContributorHandle> contributors = iterator.toList(monitor);
                        List<IContributor> resolved = auditableCommon.resolveAuditables(contributors, ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
                        fContributors.addAll(resolved);
                    } catch (TeamRepositoryException e) {
                        fError = e;
                    }
                    // The job reports OK even on failure; the error reaches the user through
                    // fError and the table text instead.
                    return Status.OK_STATUS;
                }

                @Override
                public IStatus runInUI(IProgressMonitor monitor) {
                    if (fError != null) {
                        fViewer.setInput(NLS.bind(Messages.DefaultContributorsConfigurationAspectlet_ERROR_RETRIEVING_CONTRIBUTORS, fError.getLocalizedMessage()));
                    } else {
                        // The set itself becomes the input, so the content provider's Set branch
                        // lists its contributors.
                        fViewer.setInput(fContributors);
                    }
                    fViewer.getControl().setEnabled(true);
                    return Status.OK_STATUS;
                }
            };
            job.schedule();

        } else {
            // An Object[] matches neither the Set nor the String branch of the content provider,
            // so the table is empty.
            fViewer.setInput(new Object[0]);
        }
    }

}
