/*
 * Edits the predefined queries of a process aspect. A table lists the queries held by a query
 * manager, add and remove buttons plus a context menu change that list, and a details section
 * beside the table follows its selection. The manager is created in initialize and passes its
 * dirty state back to the editor, and apply and revert are forwarded to it. updateInput is called
 * from both initialize and createContent and acts only once the table exists, so the table gets
 * its input whichever of the two runs first.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.queries;

import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.queries.QuerySelectionDialog;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class PredefinedQueryAspectEditor extends AbstractQueryAspectEditor {
	
	/**
	 * Aspect id passed on to the manager, which can only be created later, once initialize
	 * supplies the aspect.
	 */
	private final String fProcessAspectId;
	
	/**
	 * Null until createContent runs; updateInput checks for this.
	 */
	private TableViewer fTableViewer;
	
	private PredefinedQueryManager fPredefinedQueryManager;
	
	public PredefinedQueryAspectEditor(String processAspectId) {
		fProcessAspectId = processAspectId;
	}
	
	@Override
	protected void initialize(ProcessAspect aspect) {
	    fPredefinedQueryManager = new PredefinedQueryManager(aspect, fProcessAspectId);
		// Only dirty-state changes are used here, so the editor's dirty flag follows the
		// manager's.
		fPredefinedQueryManager.addListener(new PredefinedQueryManager.IChangeListener() {
			public void queryStructureChanged() {
			}
			public void queryChanged(PredefinedQuery query, String[] properties) {
			}
			public void dirtyStateChanged(boolean newState) {
				setDirty(newState);
			}
		});
		// Sets the table input if the content was created before initialization; otherwise it does
		// nothing, and createContent sets the input later.
		updateInput();
	}

	public void createContent(Composite parent, FormToolkit toolkit) {
		// Two columns: the query list section on the left and the details section on the right.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		
		Section sharedQuerySection = toolkit.createSection(parent, Section.TITLE_BAR);
		Composite sharedQuerySectionClient = toolkit.createComposite(sharedQuerySection);
		sharedQuerySection.setClient(sharedQuerySectionClient);
		sharedQuerySection.setText(Messages.PredefinedQueryAspectEditor_PREDEFINED_QUERIES_SECTION_NAME);
		createSharedQuerySection(sharedQuerySectionClient, toolkit);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sharedQuerySection);
				
		Section detailsSection = toolkit.createSection(parent, Section.TITLE_BAR);
		Composite detailsSectionClient = toolkit.createComposite(detailsSection);
		detailsSection.setClient(detailsSectionClient);
		detailsSection.setText(Messages.PredefinedQueryAspectEditor_DETAILS_SECTION_NAME);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(detailsSection);
		PredefinedQueryDetailsSection details = new PredefinedQueryDetailsSection();
		details.createContent(detailsSectionClient, toolkit);
		// The details section is registered as a listener on the table selection, so it can follow
		// the selected query.
		fTableViewer.addSelectionChangedListener(details);
		
		// set input after observers have been added to receive event
		updateInput();
		
		HelpContextIds.hookHelpListener(parent, "com.ibm.team.workitem.ide.ui.predefined_query_aspect_editor"); //$NON-NLS-1$
	}

	
	protected void applyChanges() {
	    // The null check covers apply or revert arriving before initialize has created the
	    // manager.
	    if (fPredefinedQueryManager != null) {
	        fPredefinedQueryManager.applyChanges();
	    }
	}

	protected void revertChanges() {
	    if (fPredefinedQueryManager != null) {
	        fPredefinedQueryManager.revertChanges();
	    }
	}
	
	private void updateInput() {
		if (fTableViewer != null) {
			fTableViewer.setInput(fPredefinedQueryManager);
		}
	}

	private void createSharedQuerySection(Composite composite, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		// SWT.MULTI allows several queries to be selected, and remove then deletes them together.
		Table table = toolkit.createTable(composite, SWT.MULTI | SWT.BORDER);
		fTableViewer = new TableViewer(table);
		fTableViewer.setContentProvider(new PredefinedQueryContentProvider());
		fTableViewer.setLabelProvider(new PredefinedQueryLabelProvider());
		
		Composite buttonComposite = toolkit.createComposite(composite);
		Button addButton = toolkit.createButton(buttonComposite, Messages.PredefinedQueryAspectEditor_ADD, SWT.PUSH);
		addButton.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleAddQuery();
			}
		});
		Button removeButton = toolkit.createButton(buttonComposite, Messages.PredefinedQueryAspectEditor_REMOVE, SWT.PUSH);
		removeButton.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleRemoveQuery();
			}
		});
		// A vertical row layout with fill makes both buttons as wide as the widest one.
		RowLayout buttonLayout = new RowLayout(SWT.VERTICAL);
		buttonLayout.fill = true;
		buttonComposite.setLayout(buttonLayout);
		
		// The table is at least 25 average characters wide, and its top indent equals the button
		// column's top margin so that the table and the first button line up.
		int minWidth = Utils.convertWidthInCharsToPixels(table, 25);
		GridDataFactory.fillDefaults().grab(true, true).indent(0, buttonLayout.marginTop).hint(minWidth, -1).applyTo(table);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(buttonComposite);
		
		createContextMenu();
	}
	
	private void createContextMenu() {
		final MenuManager contextMenuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is rebuilt each time it opens, so that Remove appears only when something is
		// selected.
		contextMenuMgr.setRemoveAllWhenShown(true);
		contextMenuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
				Action add = new Action(Messages.PredefinedQueryAspectEditor_ADD) {
					@Override
					public void run() {
						handleAddQuery();
					}
				};
				contextMenuMgr.add(add);
				if (!selection.isEmpty()) {
					Action remove = new Action(Messages.PredefinedQueryAspectEditor_REMOVE) {
						@Override
						public void run() {
							handleRemoveQuery();
						}
					};
					contextMenuMgr.add(remove);
				}
			}
		});
		fTableViewer.getTable().setMenu(contextMenuMgr.createContextMenu(fTableViewer.getControl()));
	}

	private void handleAddQuery() {
		// The dialog is limited to the project areas from getProjectAreas, and the chosen queries
		// reach the manager only when the user confirms with OK.
		IProcessItemHandle processItem = fPredefinedQueryManager.getProcessItem();
		List<IProjectAreaHandle> projectAreas = getProjectAreas(processItem);
		QuerySelectionDialog dialog = new QuerySelectionDialog(fTableViewer.getControl().getShell(), false);
		dialog.setTitle(Messages.PredefinedQueryAspectEditor_ADD_QUERY);
		dialog.configureProjectAreas(projectAreas);
		if (dialog.open() == Window.OK) {
			fPredefinedQueryManager.addQueries(dialog.getSelectedQueries());
		}
	}

	private List<IProjectAreaHandle> getProjectAreas(IProcessItemHandle processItem) {
		// A project area offers only its own queries; any other process item falls back to every
		// connected project area of the repository given by its origin.
		if(processItem instanceof IProjectAreaHandle) {
			return Collections.singletonList((IProjectAreaHandle) processItem);
		}
		return ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas((ITeamRepository) processItem.getOrigin());
	}

	private void handleRemoveQuery() {
		// An empty selection passes an empty list on to the manager.
		List<PredefinedQuery> predefinedQueries = getSelectedQueries();
		fPredefinedQueryManager.removePredefinedQueries(predefinedQueries);
	}
	
	private List<PredefinedQuery> getSelectedQueries() {
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
		// The selection's list is returned as it is, so its elements are whatever objects the
		// table shows.
		return selection.toList();
	}
	
}
