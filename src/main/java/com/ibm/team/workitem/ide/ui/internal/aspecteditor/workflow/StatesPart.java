/*
 * Edits the states of one workflow in a form part: a multi-select table lists the workflow's
 * states with name, external URI, group, show-resolution and description columns, and a
 * single-select table beside it lists the actions of the selected state, which the user can
 * reorder with buttons or drag and drop. AddEditRemoveButtonsAndContextMenu drives the add, edit
 * and remove commands through addEvent, editEvent and removeEvent; the first two open
 * AddEditStateDialog and copy its values into a WFState, and each change marks the editor dirty
 * through the tracker. setInput must run after createContent, because it uses the viewers and
 * button helper built there, and it hooks a change listener on the workflow so changes made
 * elsewhere refresh these tables on the UI thread. Removing a state can instead start a background
 * job that builds a work item query for items still in that state and shows its results.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.icu.text.Collator;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.internal.expression.ASTExpression;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.WITeamFormPart;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AddEditRemoveButtonsAndContextMenu;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AddEditRemoveUi;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IPrefixProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.SimpleTableLabelProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.TableViewerReorderingSupport;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFAction;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFChangeEvent;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFChangeListener;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFState;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowEditorPart.SimpleContentProvider;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class StatesPart extends WITeamFormPart implements AddEditRemoveUi {

	/**
	 * Workflow being edited, with the change listener attached; null until setInput receives a
	 * WFWorkflow, and null again after setInput receives anything else.
	 */
	private WFWorkflow fWorkflow;
	/**
	 * Built in createStateViewer; its selection decides which state's actions the actions table
	 * shows.
	 */
	private TableViewer fStateViewer;
	private TableViewer fActionsViewer;
	/**
	 * Moves entries within whatever list setReorderableList last gave it, which is the selected
	 * state's action list or null when no state is selected.
	 */
	private TableViewerReorderingSupport fActionsUserReorder;

	/**
	 * Column indexes of the state table; they must follow the order in which createStateViewer
	 * creates the columns and lists the column properties.
	 */
	private static final int STA_COL_NAME = 0;
	private static final int STA_COL_EXTERNAL_URI = 1;
	private static final int STA_COL_GROUP = 2;
	private static final int STA_COL_SHOWRES = 3;
	private static final int STA_COL_DESC = 4;

	/**
	 * This is shared by every instance and by AddEditStateDialog. It is replaced on every setInput
	 * and before each dialog opens, and is null while no workflow is set. Its order is the order of
	 * the group combo, so combo indexes map straight into this list.
	 */
	static List<WFStateGroup> GROUPS;

	private static final String NAME_LABEL = Messages.StatesPart_NAME_LABEL;
	private static final String DESC_LABEL = Messages.StatesPart_DESCRIPTION_LABEL;
	private static final String EXTERNAL_URI_LABEL = Messages.StatesPart_EXTERNAL_URI_LABEL;
	private static final String GROUP_LABEL = Messages.StatesPart_GROUP_LABEL;
	private static final String SHOWRES_LABEL = Messages.StatesPart_SHOWRES_LABEL;

	/**
	 * The work is posted with asyncExec so it runs later on the UI thread, whatever thread fired
	 * the event; each branch rechecks that the state table exists and is not disposed, since the
	 * part may be gone by the time the runnable runs. A "states" event refreshes both tables and
	 * selects the state carried by the event, a "workflow" event carrying a state also asks the
	 * editor to reflow, and a "stategroup" event refreshes the state table so group names and
	 * icons show current values.
	 */
	private final WFChangeListener fWFChangedListener = new WFChangeListener() {
		public void wfChanged(final WFChangeEvent event) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (event.affects("states") && fStateViewer != null && !fStateViewer.getControl().isDisposed()) { //$NON-NLS-1$
						fStateViewer.refresh();
						fActionsViewer.refresh();
						// The refreshed selection may name a different state, so the reorder
						// support is pointed at that state's action list again.
						fActionsUserReorder.setReorderableList(getSelectedState());
						if (event.getData() instanceof WFState) {
							fStateViewer.setSelection(new StructuredSelection(event.getData()), true);
							fStateViewer.getTable().setFocus();
						}
					} else if (event.affects("workflow") && fStateViewer != null && !fStateViewer.getControl().isDisposed()) { //$NON-NLS-1$
						if (event.getData() instanceof WFState) {
							fStateViewer.refresh();
							fStateViewer.setSelection(new StructuredSelection(event.getData()), true);
							fStateViewer.getTable().setFocus();
							fReflowableContainer.needReflow();
						}
					} else if (event.affects("stategroup") && fStateViewer != null && !fStateViewer.getControl().isDisposed() && event.getData() instanceof WFStateGroup) { //$NON-NLS-1$
						fStateViewer.refresh();
					}
				}
			});
		}
	};

	/**
	 * Owns the images made by the label providers and the checkbox icons; dispose releases it and
	 * sets it to null.
	 */
	private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());

	private final IDirtyStateTracker fTracker;
	private final IPrefixProvider fPrefixProvider;
	/**
	 * Gives the reflow call, every workflow via getAllCategories for getIconUsage, and the work
	 * item types bound to a workflow for the remove query.
	 */
	private final WorkflowAspectEditor fReflowableContainer;
	private AddEditRemoveButtonsAndContextMenu aerButtonsAndContext;
	private List<WITeamFormPart> teamFormPartsInSameAspectEditor;

	/* package */ StatesPart(IPrefixProvider prefixProvider, IDirtyStateTracker tracker, WorkflowAspectEditor reflowable) {
		fPrefixProvider = prefixProvider;
		fTracker = tracker;
		fReflowableContainer = reflowable;
		// Starts empty and is passed to every dialog this part opens;
		// setTeamFormPartsInSameAspectEditor replaces it.
		teamFormPartsInSameAspectEditor = new ArrayList<WITeamFormPart>();
	}

	/**
	 * Every model change in this part goes through here, so the editor becomes dirty only when a
	 * value actually changed.
	 */
	private void setDirty() {
		fTracker.setDirty();
	}

	/**
	 * Both stretch methods return true, so the part takes spare width and height in its container.
	 */
	@Override
	public boolean stretchHorizontally() {
		return true;
	}

	@Override
	public boolean stretchVertically() {
		return true;
	}

	/**
	 * Lays out a wrapping description label across both columns, then the state table on the left
	 * and the actions table on the right. The state viewer must be built first, because
	 * createActionsViewer adds a listener to fStateViewer.
	 */
	@Override
	public void createContent(Composite parent) {
		FormToolkit toolkit = getSite().getToolkit();
		
		GridLayout pLayout = new GridLayout();
		pLayout.numColumns = 2;
		pLayout.marginWidth = 0;
		pLayout.verticalSpacing = 0;
		parent.setLayout(pLayout);

		Label lbl = toolkit.createLabel(parent, Messages.StatesPart_DESCRIPTION_TEXT, SWT.WRAP);
		GridData lblData = new GridData();
		lblData.horizontalSpan = 2;
		// With SWT.WRAP the width hint sets where the text wraps, so a long description does not
		// widen the form to its full length.
		lblData.widthHint = 900;
		lbl.setLayoutData(lblData);

		Composite stateViewer = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		stateViewer.setLayout(layout);
		createStateViewer(stateViewer);

		createActionsViewer(parent);
	}

	/**
	 * The state table allows several rows, so with many selected only the first one drives the
	 * actions table; no selection, or a first element that is not a WFState, gives null.
	 */
	private WFState getSelectedState() {
		if (fStateViewer.getSelection() instanceof IStructuredSelection && (((IStructuredSelection) fStateViewer.getSelection()).getFirstElement() instanceof WFState)) {
			return (WFState) ((IStructuredSelection) fStateViewer.getSelection()).getFirstElement();
		}
		return null;
	}

	/**
	 * Builds a one-column table of the selected state's actions with Move Up and Move Down buttons
	 * to its right, and wires it to the state table's selection.
	 */
	private void createActionsViewer(Composite parent) {
		FormToolkit toolkit = getSite().getToolkit();
		Composite comp = toolkit.createComposite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout g = new GridLayout(2, false);
		g.marginWidth = 0;
		comp.setLayout(g);

		Table t = new Table(comp, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		t.setHeaderVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Keeps room for at least six rows however small the form gets.
		data.minimumHeight = t.getItemHeight() * 6;
		t.setLayoutData(data);

		TableColumn c;

		c = new TableColumn(t, SWT.NONE);
		c.setWidth(110);
		c.setResizable(true);
		c.setText(Messages.StatesPart_ACTIONS);

		fActionsViewer = new TableViewer(t);
		fActionsViewer.setColumnProperties(new String[] { NAME_LABEL });

		fActionsViewer.setLabelProvider(new SimpleTableLabelProvider() {

			@Override
			public String getColumnText(Object element, int columnIndex) {

				if (element instanceof WFAction) {
					WFAction act = (WFAction) element;

					return act.getName();
				}

				return null;
			}

			public Image getColumnImage(Object element, int columnIndex) {
				if (element instanceof WFAction) {
					WFAction act = (WFAction) element;

					if (act.getIcon() != null) {
						return getImage(element, act.getIcon());
					}
				}

				return null;
			}

			@Override
			protected IProcessContainerWorkingCopy getProcessContainer() {
				return StatesPart.this.fPrefixProvider.getProcessContainer();
			}

			@Override
			protected ResourceManager getResourceManager() {
				return StatesPart.this.fResourceManager;
			}

		});

		fActionsViewer.setContentProvider(new SimpleContentProvider() {

			// The input is the state set by the state table's selection listener; its actions are
			// copied into a new list before being turned into an array, and any other input,
			// including null when no state is selected, gives an empty table.
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof WFState) {
					WFState state = (WFState) inputElement;
					List<WFAction> elements;

					if (state != null) {
						elements = new ArrayList<WFAction>(state.getActions());
						return elements.toArray();
					}

					return ((WFWorkflow) inputElement).getActions().toArray();

				}
				return new Object[0];
			}

		});

		// On each state selection change the add button and table enablement is updated, the
		// actions table is refreshed, and the reorder support is pointed at the newly selected
		// state's actions, or at null.
		fStateViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				aerButtonsAndContext.updateAddButtonAndTableEnablement(fStateViewer, fWorkflow != null);
				fActionsViewer.refresh();
				fActionsUserReorder.setReorderableList(getSelectedState());
			}
		});

		Composite buttonBar = new Composite(comp, SWT.NONE);
		data = new GridData(SWT.LEFT, SWT.BEGINNING, false, false);
		buttonBar.setLayoutData(data);
		GridLayout layout = new GridLayout();
		// Pushes the buttons down by the header height less the margin the outer layout already
		// adds, so the first button lines up with the first table row.
		layout.marginTop = fActionsViewer.getTable().getHeaderHeight() - g.marginHeight;
		buttonBar.setLayout(layout);

		final Button moveUpButton = toolkit.createButton(buttonBar, Messages.StatesPart_MOVE_UP, SWT.FLAT);
		moveUpButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// Both buttons start disabled; updateMoveButtons enables them once an action is selected.
		moveUpButton.setEnabled(false);
		final Button moveDownButton = toolkit.createButton(buttonBar, Messages.StatesPart_MOVE_DOWN, SWT.FLAT);
		moveDownButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		moveDownButton.setEnabled(false);
		// Moves the selected action one place up in the selected state's list through the reorder
		// support, marks the editor dirty and recomputes enablement, since the action's position
		// has changed; nothing happens when no state is selected.
		moveUpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (fActionsViewer.getSelection() instanceof IStructuredSelection) {
					WFAction a = (WFAction) ((IStructuredSelection) fActionsViewer.getSelection()).getFirstElement();
					WFState state = getSelectedState();
					if (state != null) {

						fActionsUserReorder.moveSelectedItemsUp();
						setDirty();
						updateMoveButtons(moveUpButton, moveDownButton);
					}
				}
			}
		});
		// Same as Move Up but one place down.
		moveDownButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (fActionsViewer.getSelection() instanceof IStructuredSelection) {
					WFAction a = (WFAction) ((IStructuredSelection) fActionsViewer.getSelection()).getFirstElement();
					WFState state = getSelectedState();

					if (state != null) {
						fActionsUserReorder.moveSelectedItemsDown();
						setDirty();
						updateMoveButtons(moveUpButton, moveDownButton);
					}
				}
			}
		});
		// Any change of action selection recomputes which move buttons apply.
		fActionsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateMoveButtons(moveUpButton, moveDownButton);
			}
		});

		Utils.updateColumnWidths(fActionsViewer.getTable(), new int[] { 1 });
		// The reorder support gets the tracker and the actions viewer; its list is set later from
		// the selection listeners.
		fActionsUserReorder = new TableViewerReorderingSupport(fTracker, fActionsViewer);
		fActionsUserReorder.initializeDragAndDropSupport();

		// Gives screen readers a name for the table itself (CHILDID_SELF) and not for its rows.
		fActionsViewer.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = Messages.WorkflowAspectEditor_ACTIONS;
				}
			}
		});
	}

	/**
	 * Finds the selected action's index in the selected state's action list: Move Up needs an
	 * index above 0 and Move Down an index below the last. With three actions, index 2 enables
	 * Move Up and disables Move Down because 2 < 3 - 1 is false; index 0 does the reverse.
	 */
	private void updateMoveButtons(Button moveUpButton, Button moveDownButton) {

		if (fActionsViewer.getSelection() instanceof IStructuredSelection || ((IStructuredSelection) fActionsViewer.getSelection()).size() == 1) {
			WFAction a = (WFAction) ((IStructuredSelection) fActionsViewer.getSelection()).getFirstElement();
			WFState state = getSelectedState();

			List<WFAction> resolutions;
			if (state != null) {
				resolutions = state.getActions();
			} else {
				// With no state selected the list is empty, indexOf gives -1 and both buttons are
				// disabled.
				resolutions = Collections.emptyList();
			}
			int pos = resolutions.indexOf(a);
			moveUpButton.setEnabled(pos > 0);
			moveDownButton.setEnabled(pos >= 0 && pos < resolutions.size() - 1);
		}
	}

	/**
	 * Builds the five-column state table with grid lines, its label and content providers, and the
	 * add, edit and remove buttons and context menu to its right.
	 */
	private void createStateViewer(Composite parent) {
		FormToolkit toolkit = getSite().getToolkit();
		Composite comp = toolkit.createComposite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout g = new GridLayout(2, false);
		g.marginWidth = 0;
		comp.setLayout(g);

		// Multi-select, so removeEvent can go through several states in one command, asking about
		// each.
		Table t = new Table(comp, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		t.setHeaderVisible(true);
		t.setLinesVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.minimumHeight = t.getItemHeight() * 6;
		t.setLayoutData(data);

		TableColumn c;

		c = new TableColumn(t, SWT.NONE);
		c.setWidth(140);
		c.setResizable(true);
		c.setText(NAME_LABEL);

		c = new TableColumn(t, SWT.NONE);
		c.setWidth(200);
		c.setResizable(true);
		c.setText(EXTERNAL_URI_LABEL);

		c = new TableColumn(t, SWT.NONE);
		c.setWidth(100);
		c.setResizable(true);
		c.setText(GROUP_LABEL);

		c = new TableColumn(t, SWT.NONE);
		c.setWidth(110);
		c.setResizable(true);
		c.setText(SHOWRES_LABEL);

		c = new TableColumn(t, SWT.NONE);
		c.setWidth(225);
		c.setResizable(true);
		c.setText(DESC_LABEL);

		fStateViewer = new TableViewer(t);
		// Property order matches the STA_COL constants.
		fStateViewer.setColumnProperties(new String[] { NAME_LABEL, EXTERNAL_URI_LABEL, GROUP_LABEL, SHOWRES_LABEL, DESC_LABEL });

		fStateViewer.setLabelProvider(new SimpleTableLabelProvider() {

			@Override
			public String getColumnText(Object element, int columnIndex) {

				if (element instanceof WFState) {
					WFState sta = (WFState) element;

					switch (columnIndex) {
						case STA_COL_NAME:
							return sta.getName();
						case STA_COL_EXTERNAL_URI:
							return sta.getExternalURI();
						case STA_COL_DESC:
							return sta.getDescription();
						case STA_COL_GROUP:
							// A state with no group starts at index 0 and so shows the first
							// group's name. A group that is not in the workflow's groups gives -1
							// and shows the NONE_GROUP name.
							List<WFStateGroup> groups = fWorkflow.getStateGroups();
							int index = 0;
							if (sta.getGroup() != null) {
								index = groups.indexOf(sta.getGroup());
							}
							if (index > -1 && index < groups.size()) {
								return groups.get(index).getName();

							} else {
								return WFStateGroup.NONE_GROUP.getName();
							}
					}
				}

				return null;
			}

			// The name column shows the state's icon, the show-resolution column a checked or
			// unchecked box image loaded from the plugin and held by the resource manager, and the
			// group column the group's icon unless the group is the NONE_GROUP.
			public Image getColumnImage(Object element, int columnIndex) {
				if (element instanceof WFState) {
					WFState sta = (WFState) element;
					if (columnIndex == STA_COL_NAME) {
						if (sta.getIcon() != null) {
							return getImage(element, sta.getIcon());
						}
					} else if (columnIndex == STA_COL_SHOWRES) {
						if (sta.getShowResolution()) {
							ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.workitem.rcp.ui", "/icons/obj16/checkbox_checked.gif"); //$NON-NLS-1$ //$NON-NLS-2$
							return JazzResources.getImage(fResourceManager, image, null);
						} else {
							ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.workitem.rcp.ui", "/icons/obj16/checkbox_unchecked.gif"); //$NON-NLS-1$ //$NON-NLS-2$
							return JazzResources.getImage(fResourceManager, image, null);
						}

					} else if (columnIndex == STA_COL_GROUP) {
						WFStateGroup grp = sta.getGroup();
						if (grp != null && grp.getIconURI() != null && !grp.equals(WFStateGroup.NONE_GROUP)) {
							return getImage(element, grp.getIconURI());
						}
					}
				}

				return null;
			}

			@Override
			protected IProcessContainerWorkingCopy getProcessContainer() {
				return StatesPart.this.fPrefixProvider.getProcessContainer();
			}

			@Override
			protected ResourceManager getResourceManager() {
				return StatesPart.this.fResourceManager;
			}

		});

		fStateViewer.setContentProvider(new SimpleContentProvider() {

			// Only a workflow input yields rows; the null input set by setInput returns null here.
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof WFWorkflow) {
					return ((WFWorkflow) inputElement).getStates().toArray();
				}
				return null;
			}

		});

		Collator coll = CollatorCache.getInstance();
		coll.setStrength(Collator.SECONDARY);

		// Feeds the selected state, or null, to the actions table as its input, which empties the
		// table when nothing is selected.
		fStateViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				fActionsViewer.setInput(getSelectedState());
			}
		});

		// The helper gets this part as its AddEditRemoveUi, which is how its commands reach
		// addEvent, editEvent and removeEvent. setInput cannot have run yet because it uses this
		// viewer, so the flag passed here is false.
		aerButtonsAndContext = new AddEditRemoveButtonsAndContextMenu(this);
		aerButtonsAndContext.createButtonsAndMenu(this, comp, fStateViewer);
		aerButtonsAndContext.overrideButtonLabels(Messages.StatesPart_ADD, Messages.StatesPart_EDIT, Messages.StatesPart_REMOVE);
		aerButtonsAndContext.updateAddButtonAndTableEnablement(fStateViewer, fWorkflow != null);

		Utils.updateColumnWidths(fStateViewer.getTable(), new int[] { -1, -1, -1, -1, 1 });

		fStateViewer.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = Messages.WorkflowAspectEditor_STATES;
				}
			}
		});

	}

	/**
	 * GROUPS is refreshed from this workflow just before the dialog opens, since the dialog's
	 * group combo reads the static list. The dialog starts with every field empty and
	 * show-resolution off; on OK a new state with an id from generateStateId is added, and Cancel
	 * changes nothing.
	 */
	public void addEvent() {
		GROUPS = fWorkflow.getStateGroups();
		AddEditStateDialog d = new AddEditStateDialog(Display.getCurrent().getActiveShell(), Messages.StatesPart_ADD_STATE, null, null, null, null, null, false, fPrefixProvider, fResourceManager,
				teamFormPartsInSameAspectEditor);
		if (d.open() == Window.OK) {
			fWorkflow.addState(new WFState(fWorkflow, fWorkflow.generateStateId(), d.getName(), d.getExternalURI(), d.getDescription(), d.getIconUrl(), d.getGroup(), d.getShowRes()));
			setDirty();
		}
	}

	/**
	 * Walks every state of every workflow the editor holds and compares the text after the first
	 * colon of each icon value with iconPath; for example an icon value "p:img/s.gif" matches the
	 * path "img/s.gif", while a value with no colon never matches. Each match adds one label
	 * naming the state and its workflow, and the list is empty when nothing uses the icon.
	 */
	public List<String> getIconUsage(String iconPath) {
		Iterator<WFWorkflow> it = fReflowableContainer.getAllCategories().iterator();
		List<String> statesUsingIcon = new ArrayList<String>();

		while (it.hasNext()) {
			WFWorkflow currentWorkflow = it.next();
			Iterator<WFState> wIt = currentWorkflow.getStates().iterator();

			while (wIt.hasNext()) {
				WFState currentState = wIt.next();
				String icon = currentState.getIcon();

				if (icon != null && !"".equals(icon)) { //$NON-NLS-1$
					int colon = icon.indexOf(':');

					if (colon != -1 && iconPath.equals(icon.substring(colon + 1))) {
						statesUsingIcon.add(NLS.bind(Messages.StatesPart_STATE_WORKFLOW, currentState.getName(), new Object[] { currentWorkflow.getName() }));
					}
				}
			}
		}

		return statesUsingIcon;
	}

	/**
	 * Requires the first selected element to be a WFState. On OK each field is compared with the
	 * state's current value and written only when it differs, each write marking the editor dirty,
	 * so OK with no edits leaves the editor clean.
	 */
	public void editEvent() {
		WFState sta = (WFState) ((IStructuredSelection) fStateViewer.getSelection()).getFirstElement();
		GROUPS = fWorkflow.getStateGroups();
		AddEditStateDialog d = new AddEditStateDialog(Display.getCurrent().getActiveShell(), Messages.StatesPart_EDIT_STATE, sta.getName(), sta.getExternalURI(), sta.getDescription(), sta.getIcon(), sta
				.getGroup(), sta.getShowResolution(), fPrefixProvider, fResourceManager, teamFormPartsInSameAspectEditor);
		if (d.open() == Window.OK) {
			String name = d.getName();
			String description = d.getDescription();
			String externalURI = d.getExternalURI();
			String iconUrl = d.getIconUrl();
			WFStateGroup group = d.getGroup();
			boolean showRes = d.getShowRes();

			// The dialog's name is not null here because okPressed copies it from the name field;
			// the other values may be null, so they are compared with AspectEditorUtil.equals.
			if (!name.equals(sta.getName())) {
				sta.setName(name);
				setDirty();
			}
			if (!(AspectEditorUtil.equals(externalURI, sta.getExternalURI()))) {
				sta.setExternalURI(externalURI);
				setDirty();
			}
			if (!(AspectEditorUtil.equals(description, sta.getDescription()))) {
				sta.setDescription(description);
				setDirty();
			}
			if (!(AspectEditorUtil.equals(iconUrl, sta.getIcon()))) {
				sta.setIcon(iconUrl);
				setDirty();
			}
			if (!(AspectEditorUtil.equals(group, sta.getGroup()))) {
				sta.setGroup(group);
				setDirty();
			}
			if (showRes != sta.getShowResolution()) {
				sta.setShowResolution(showRes);
				setDirty();
			}
		}
	}

	/**
	 * Asks about each selected state in turn: button 0 removes it, button 1 skips it, and button
	 * 2, offered only for a project area, starts a lookup of work items in that state without
	 * removing it. Closing the dialog gives an index that matches no case, so the state is
	 * skipped.
	 */
	public void removeEvent() {
		if (fStateViewer.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) fStateViewer.getSelection();
			Shell shell = Display.getCurrent().getActiveShell();

			for (Object o : sel.toList()) {
				if (o instanceof WFState) {
					WFState state = (WFState) o;
					List<WFAction> criticalActions = new ArrayList<WFAction>();

					for (WFAction action : fWorkflow.getActions()) {
						// Compares by identity: only actions whose target is this very state
						// object are listed as affected.
						if (action.getTargetState() == state) {
							criticalActions.add(action);
						}
					}
					String states = ""; //$NON-NLS-1$
					String text = ""; //$NON-NLS-1$
					// When no action targets the state, text and states stay empty and the message
					// carries only the repository part.
					if (criticalActions.size() > 0) {
						text = NLS.bind(Messages.StatesPart_REMOVING_WARNING, state.getName());

						for (WFAction action : criticalActions) {
							states += NLS.bind(Messages.StatesPart_ACTION_LIST_ENTRY, action.getName());
						}
					}

					String repo = ""; //$NON-NLS-1$
					String[] buttons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };

					// The third button is offered only when the process item is a project area,
					// because the query below filters work items by that project area.
					if (fPrefixProvider.getProcessContainer().getUnderlyingProcessItem() instanceof IProjectArea) {
						repo = Messages.StatesPart_EXISTING_IN_REPO;
						buttons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, Messages.StatesPart_JUST_AFFECTED };
					}

					String message = NLS.bind(Messages.StatesPart_REMOVING_ACTIONS, text, new Object[] { states,
							repo });
					// Index 0, Yes, is the default button.
					MessageDialog md = new MessageDialog(shell, NLS.bind(Messages.StatesPart_REMOVE_STATE, state.getName()), null, message, MessageDialog.WARNING, buttons, 0);

					switch (md.open()) {
						case 0:
							fWorkflow.removeState(state);
							setDirty();
							break;
						case 1:
							break;
						case 2:
							// The background half builds the query and the UI half shows it;
							// fQuery stays null when no work item type uses this workflow, and the
							// UI half then shows an information dialog instead.
							final IProjectArea pa = (IProjectArea) fPrefixProvider.getProcessContainer().getUnderlyingProcessItem();
							UIUpdaterJob job = new UIUpdaterJob(Messages.StatesPart_VALIDATING_REPO) {
								Expression fQuery;

								@Override
								public IStatus runInBackground(IProgressMonitor monitor) {
									BaseWorkItemQueryModel.WorkItemQueryModel model = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
									List<String> types = fReflowableContainer.findTypeIdentifier(fWorkflow);

									if (!types.isEmpty()) {
										// Matches work items in this project area whose type is
										// one bound to this workflow and whose internal state
										// equals this state's identifier passed through
										// AspectEditorUtil.compatible.
										IPredicate p = model.projectArea()._eq(pa)._and(
												model.workItemType()._in(types.toArray(new String[types.size()])))._and(
														model.internalState()._eq(AspectEditorUtil.compatible("s", state.getIdentifier()))); //$NON-NLS-1$

										IItemQuery baseQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
										baseQuery = (IItemQuery) baseQuery.filter(p);
										ASTExpression expression = new ASTExpression(baseQuery, Collections.EMPTY_LIST);
										expression.setProjectArea(pa);
										// Results show type, id, summary, state and resolution
										// columns.
										SelectClause santaClause = new SelectClause();
										santaClause.addColumnIdentifiers(Arrays.asList(new String[] { IWorkItem.TYPE_PROPERTY, IWorkItem.ID_PROPERTY, IWorkItem.SUMMARY_PROPERTY,
												IWorkItem.STATE_PROPERTY, IWorkItem.RESOLUTION_PROPERTY }));
										fQuery = new Statement(santaClause, expression);
									}
									return Status.OK_STATUS;
								}

								@Override
								public IStatus runInUI(IProgressMonitor monitor) {
									if (fQuery == null) {
										MessageDialog.openInformation(shell, Messages.StatesPart_NO_TYPE_USING, Messages.StatesPart_NO_TYPES_BOUND);
										return Status.OK_STATUS;
									}
									// Opens the results in the active workbench window under a
									// title naming the state.
									QueriesUI.showQueryResults(Workbench.getInstance().getActiveWorkbenchWindow(), fPrefixProvider.getRepository(), pa, NLS.bind(
											Messages.StatesPart_ITEMS_USING, state.getName(), new Object[] {}), fQuery);
									return Status.OK_STATUS;
								}
							};
							// A user job, so the Eclipse job framework shows its progress to the
							// user.
							job.setUser(true);
							job.schedule();

						default:
					}
				}
			}

		}
	}

	/**
	 * Detaches the listener from the previous workflow first so it stops refreshing this part,
	 * then attaches it to the new one. Any input that is not a WFWorkflow clears the workflow,
	 * GROUPS and the table, and the add button enablement follows whether a workflow is now set.
	 */
	@Override
	public void setInput(Object input) {

		if (fWorkflow != null) {
			fWorkflow.removeWFChangeListener(fWFChangedListener);
		}

		if (input instanceof WFWorkflow) {
			fWorkflow = (WFWorkflow) input;
			fWorkflow.addWFChangeListener(fWFChangedListener);
			// GROUPS is also set again before each dialog opens, since another part may replace it.
			GROUPS = fWorkflow.getStateGroups();
			fStateViewer.setInput(fWorkflow);
		} else {
			fWorkflow = null;
			GROUPS = null;
			fStateViewer.setInput(null);
		}
		aerButtonsAndContext.updateAddButtonAndTableEnablement(fStateViewer, fWorkflow != null);
	}

	/**
	 * Releases the images held by the resource manager; setting it to null makes a second dispose
	 * skip this step.
	 */
	@Override
	public void dispose() {
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
		super.dispose();
	}

	/**
	 * Dialog for adding or editing one state. Modify and selection listeners copy widget values
	 * into the plain fields, the validator and getters read only those fields, and the group combo
	 * is filled from the static GROUPS list so its indexes map straight into it.
	 */
	static class AddEditStateDialog extends ProcessAttachmentIconSelectionDialog {

		Text fNameField;
		Text fDescriptionField;
		Text fExternalURIField;

		String fDescription;
		String fExternalURI;
		String fName;
		WFStateGroup fGroup;
		Combo fGroupCombo;
		boolean fShowRes;

		protected AddEditStateDialog(Shell parentShell, String title, String name, String externalURI, String description, String iconUrl, WFStateGroup group, boolean showRes,
				IPrefixProvider prefixProvider, ResourceManager resourceManager, List<WITeamFormPart> teamFormPartsInSameAspectEditor) {
			super(parentShell, title, iconUrl, prefixProvider, resourceManager, teamFormPartsInSameAspectEditor);
			fName = name;
			fDescription = description;
			fExternalURI = externalURI;
			fGroup = group;
			fShowRes = showRes;

			// Checks run in order and only the first problem is reported: an empty name or an
			// invalid external URI gives an error, then a missing group and then a missing icon
			// give warnings. For example a name of only spaces yields the error even when no group
			// is chosen.
			setValidator(new IDialogValidator() {

				public IStatus isValid() {
					// A non-blank fName skips the check, so it fires only while the name is still
					// blank and the field exists.
					if ((fName == null || "".equals(fName.trim())) && fNameField != null && !fNameField.isDisposed()) { //$NON-NLS-1$
						String n = fNameField.getText();
						if (n.trim().equals("")) { //$NON-NLS-1$
							return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.StatesPart_EMPTY_NAME); //$NON-NLS-1$
						}
					}

					// An empty external URI is allowed; only a non-blank value is checked, using
					// the field's trimmed text.
					if (fExternalURI != null && !fExternalURI.trim().isEmpty() && fExternalURIField != null && !fExternalURIField.isDisposed()) {
						String n = fExternalURIField.getText().trim();
						if (!AspectEditorUtil.isValidExternalURI(n)) {
							return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.StatesPart_INVALID_EXTERNAL_URI); //$NON-NLS-1$
						}
					}

					if (fGroup == null || fGroup.equals(WFStateGroup.NONE_GROUP)) {
						return new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", Messages.StatesPart_NO_GROUP); //$NON-NLS-1$
					} else {
						if (getIconUrl() == null) {
							return new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", Messages.StatesPart_NO_ICON); //$NON-NLS-1$
						} else {
							return Status.OK_STATUS;
						}
					}
				}
			});

		}

		@Override
		protected void okPressed() {
			// Copies the name from the field on OK, so getName has a value even when the field was
			// never edited.
			fName = fNameField.getText();
			super.okPressed();
		}

		@Override
		protected void iconChanged() {
			validate();
		}

		/**
		 * Trimmed; only called after OK, when okPressed has set fName.
		 */
		public String getName() {
			return fName.trim();
		}

		public WFStateGroup getGroup() {
			return fGroup;
		}

		/**
		 * Trimmed when set; stays null when an add dialog's field was never typed into.
		 */
		public String getDescription() {
			if (fDescription != null) {
				return fDescription.trim();
			}
			return fDescription;
		}

		/**
		 * Same rule as getDescription.
		 */
		public String getExternalURI() {
			if (fExternalURI != null) {
				return fExternalURI.trim();
			}
			return fExternalURI;
		}

		public boolean getShowRes() {
			return fShowRes;
		}

		@Override
		protected void createUpperDialogPart(Composite parent) {
			Label l;
			l = new Label(parent, SWT.NONE);
			l.setText(Messages.StatesPart_NAME);
			l.setLayoutData(new GridData());

			fNameField = new Text(parent, SWT.BORDER);
			if (fName != null) {
				fNameField.setText(fName);
			}
			fNameField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			fNameField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					fName = fNameField.getText();
					validate();
				}
			});

			l = new Label(parent, SWT.NONE);
			l.setText(Messages.StatesPart_EXTERNAL_URI);
			l.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

			fExternalURIField = new Text(parent, SWT.WRAP | SWT.BORDER);
			if (fExternalURI != null) {
				fExternalURIField.setText(fExternalURI);
			}
			fExternalURIField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			fExternalURIField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					fExternalURI = fExternalURIField.getText();
					validate();
				}
			});

			l = new Label(parent, SWT.NONE);
			l.setText(Messages.StatesPart_DESCRIPTION);
			l.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

			fDescriptionField = new Text(parent, SWT.WRAP | SWT.BORDER);
			if (fDescription != null) {
				fDescriptionField.setText(fDescription);
			}

			GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
			// A GC measures the label's font so the description field is two lines tall; the GC is
			// disposed at once because it holds a native resource.
			GC gc = new GC(l);
			data.heightHint = Dialog.convertHeightInCharsToPixels(gc.getFontMetrics(), 2);
			gc.dispose();

			fDescriptionField.setLayoutData(data);
			fDescriptionField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// No validate call here, because the validator never looks at the description.
					fDescription = fDescriptionField.getText();
				}
			});

			l = new Label(parent, SWT.NONE);
			l.setText(Messages.StatesPart_RESOLUTION);
			l.setLayoutData(new GridData());

			final Button b = new Button(parent, SWT.CHECK);
			b.setLayoutData(new GridData());
			b.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				@Override
				public void getName(AccessibleEvent e) {
					e.result = Messages.StatesPart_RESOLUTION;
				}
			});
			b.setSelection(fShowRes);
			b.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					fShowRes = b.getSelection();
				}

			});

			l = new Label(parent, SWT.NONE);
			l.setText(Messages.StatesPart_GROUP);
			l.setLayoutData(new GridData());

			fGroupCombo = new Combo(parent, SWT.READ_ONLY);
			AspectEditorUtil.adaptCombo(fGroupCombo);
			fGroupCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// The selection index maps straight into GROUPS because the combo is filled from
			// GROUPS in the same order.
			fGroupCombo.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					int index = fGroupCombo.getSelectionIndex();
					fGroup = GROUPS.get(index);
					validate();
				}

			});
			for (WFStateGroup g : GROUPS) {
				fGroupCombo.add(g.getName());
			}

			// The combo shows the state's group, or the first entry when there is none or it is
			// not in GROUPS. fGroup itself is not changed, so a state with no group keeps null and
			// the no-group warning until the user picks an entry.
			int index = -1;
			if (fGroup != null) {
				index = GROUPS.indexOf(fGroup);
			}
			if (index == -1) {
				index = 0;
			}
			fGroupCombo.select(index);

		}
	}

	/**
	 * Replaces the list handed to dialogs opened after this call; dialogs already open keep the
	 * list they were given.
	 */
	public void setTeamFormPartsInSameAspectEditor(List<WITeamFormPart> teamFormPartsInSameAspectEditor) {
		this.teamFormPartsInSameAspectEditor = teamFormPartsInSameAspectEditor;
	}

}
