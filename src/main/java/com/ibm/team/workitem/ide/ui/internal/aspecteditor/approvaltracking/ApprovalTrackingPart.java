/*
 * Edits a matrix that links each approval type and approval state to a workflow action, shown as a
 * two-level tree. The roots are every type from WorkItemApprovals. Under each root is one row per
 * state: the matching entry from the ApprovalTracking input, or a StateEntry placeholder when
 * there is none. The Edit and Clear buttons, double-click and the context menu all lead to
 * editEntry or removeEntry. Those methods change the ApprovalTracking model and report the change
 * through the dirty-state tracker, and the model's change listener refreshes the tree.
 * createContent must run before setInput, because setInput uses the viewer it builds.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.approvaltracking;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.approvaltracking.ApprovalTracking.ApprovalTrackingChangeEvent;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.approvaltracking.ApprovalTracking.ApprovalTrackingChangeListener;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFAction;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 *
 * This class provides a form part for modifying the approval tracking matrix in the ApprovalTracking aspect editor
 *
 */
@SuppressWarnings("restriction")
public class ApprovalTrackingPart extends TeamFormPart {

	private TreeViewer fApprovalViewer;
	/**
	 * Current model, or null when the input is not an ApprovalTracking; fListener is registered on
	 * it only while it is held here.
	 */
	private ApprovalTracking fTracking;
	private IProcessContainerWorkingCopy fContainer;
	/**
	 * Told after each change this part makes to the model, so the owning editor can offer to save.
	 */
	private IDirtyStateTracker fTracker;

	private static final String APPROVAL_LABEL = Messages.ApprovalTrackingPart_APPROVAL_LABEL; 
	private static final String ACTION_LABEL = Messages.ApprovalTrackingPart_ACTION_LABEL;
 
	/**
	 * Package-visible because EditEntryDialog uses it both as the "no action" combo value and as
	 * the text for a missing display name; the combo compares it with equals.
	 */
	static final String NONE = Messages.ApprovalTrackingPart_NONE; 
	
	/**
	 * Caches the icon images for tree cells and the dialog; it is released in dispose.
	 */
	private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	
	/**
	 * The refresh is posted with asyncExec so that widgets are only touched on the display thread,
	 * whatever thread fires the event. Selecting the changed element keeps the row just edited
	 * selected and focused.
	 */
	private ApprovalTrackingChangeListener fListener = new ApprovalTrackingChangeListener() {
		public void approvalTrackingChanged(final ApprovalTrackingChangeEvent e) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					fApprovalViewer.refresh();
					if (e.getChanged() != null) {
						fApprovalViewer.setSelection(new StructuredSelection(e.getChanged()));
						fApprovalViewer.getTree().setFocus();
					}
				}
			});	
		}
	};
	
	/**
	 * Only stores its collaborators; widgets are built later by createContent.
	 */
	ApprovalTrackingPart(IProcessContainerWorkingCopy processContainer, IDirtyStateTracker tracker) {
		fContainer = processContainer;
		fTracker = tracker;
	}
	
	private void setDirty() {
		fTracker.setDirty();
	}
	
	/**
	 * Two-column grid: the tree takes all spare space on the left, and the button bar keeps its
	 * natural size at the top right.
	 */
	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);

		Composite viewer = new Composite(parent, SWT.NONE);
		viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite buttonBar = new Composite(parent, SWT.NONE);
		GridData data = new GridData(SWT.LEFT, SWT.BEGINNING, false, false);
		buttonBar.setLayoutData(data);
		
		createViewer(viewer, buttonBar);
		
	}
	
	private void createViewer(Composite viewer, Composite buttonBar) {

		final FormToolkit toolkit = getSite().getToolkit();

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		viewer.setLayout(layout);
		
		// MULTI allows Clear to act on several rows at once, while Edit requires a single row.
		Tree t = new Tree(viewer, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		t.setHeaderVisible(true);
		t.setLinesVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.minimumHeight = t.getItemHeight() * 14;  // minimum 14 lines
		t.setLayoutData(data);
		
		TreeColumn c = new TreeColumn(t, SWT.NONE);
		c.setWidth(250);
		c.setResizable(true);
		c.setText(APPROVAL_LABEL);

		c = new TreeColumn(t, SWT.NONE);
		c.setWidth(180);
		c.setResizable(true);
		c.setText(ACTION_LABEL);

		// The tree has no label of its own, so screen readers are given the editor's title as its
		// name.
		t.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) e.result = Messages.ApprovalTrackingAspectEditor_APPROVAL_TRACKING; 
			}
		});

		fApprovalViewer = new TreeViewer(t);
		fApprovalViewer.setColumnProperties(new String[] { APPROVAL_LABEL, ACTION_LABEL });		
		fApprovalViewer.setLabelProvider(new CellLabelProvider() {

			// Handles three element kinds. For a tracking entry, column 0 shows the target state
			// and column 1 shows the workflow action. For a placeholder, column 1 shows a greyed
			// "none" text. For an approval type root, only column 0 is filled.
			public void update(ViewerCell cell) {
				Object element = cell.getElement();
				if (element instanceof ApprovalTracking.TrackingEntry) {
					ApprovalTracking.TrackingEntry entry = (ApprovalTracking.TrackingEntry) element;
					if (cell.getColumnIndex() ==  0) {
						cell.setText(entry.getApprovalTarget() != null ? entry.getApprovalTarget().getDisplayName() : null);
						cell.setImage(getImage(element, entry.getApprovalTarget().getIconURL().toString()));
					} else if (cell.getColumnIndex() == 1) {
						cell.setText(entry.getWFAction() != null ? entry.getWFAction().getName() : null);
						// The colour and image are set in both branches so that a row does not
						// keep the look of the other kind when a placeholder turns into an entry
						// or back.
						cell.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
						if ((entry.getWFAction() != null) && (entry.getWFAction().getIcon() != null)) {
							cell.setImage(getImage(element, entry.getWFAction().getIcon()));
						}
					}
				}
				if ((element instanceof StateEntry)) {
					if (cell.getColumnIndex() ==  0) {
						cell.setText(((StateEntry)element).getState().getDisplayName());
						cell.setImage(getImage(element, ((StateEntry)element).getState().getIconURL().toString()));
					} else if (cell.getColumnIndex() == 1) {
						cell.setText(Messages.ApprovalTrackingPart_NONE_CELL_ENTRY); 
						cell.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
						cell.setImage(null);
					}
				}
				if ((element instanceof IApprovalType)) {
					if (cell.getColumnIndex() ==  0) {
						cell.setText(((IApprovalType)element).getDisplayName());
						cell.setImage(getImage(element, ((IApprovalType)element).getIconURL().toString()));
					}
				}
			}
			
			// The runnable passed to AspectEditorUtil fires a label change for just this element,
			// so only that row is redrawn when the runnable is called.
			private Image getImage(final Object element, String iconPath) {
				return AspectEditorUtil.getImage(fContainer, iconPath, fResourceManager, new Runnable() {

					@Override
					public void run() {
						fireChanged(element);
					}});
			}

			private void fireChanged(Object element) {
				fireLabelProviderChanged(new LabelProviderChangedEvent(this, element));				
			}
			
		});
		
		fApprovalViewer.setContentProvider(new ITreeContentProvider() {
			
			// Linear search of the model's entries that compares identifiers, not object identity;
			// it returns the first entry whose type and target both match, or null.
			private ApprovalTracking.TrackingEntry getEntry(IApprovalType type, IApprovalState state) {
				Iterator iterator = fTracking.getEntries().iterator();
				while (iterator.hasNext()) {
					ApprovalTracking.TrackingEntry e = (ApprovalTracking.TrackingEntry) iterator.next();
					if (e.getApprovalType().getIdentifier().equals(type.getIdentifier()) && 
							e.getApprovalTarget().getIdentifier().equals(state.getIdentifier())) {
						return e;
					}
				}
				return null;
			}
			
			// Only type roots have children, one per state in the order of
			// WorkItemApprovals.getStates(). For example, with three states and one tracked pair,
			// this returns one TrackingEntry and two new StateEntry objects. Placeholders are
			// created fresh on every call.
			public Object[] getChildren(Object parentElement) {
				if ((parentElement instanceof IApprovalType)) {
					List<Object> result = new ArrayList<Object>();
					Iterator iterator = WorkItemApprovals.getStates().iterator();
					while (iterator.hasNext()) {
						IApprovalState state = (IApprovalState) iterator.next();
						ApprovalTracking.TrackingEntry e = getEntry((IApprovalType) parentElement, state);
						if (e != null) {
							result.add(e);
						} else {
							result.add(new StateEntry((IApprovalType) parentElement, state));
						}
					}
					return result.toArray();
				}
				return new Object[] {};
			}	

			// Both row kinds carry their type, so the parent is derived without searching; roots
			// have no parent.
			public Object getParent(Object element) {
				if (element instanceof ApprovalTracking.TrackingEntry) {
					return ((ApprovalTracking.TrackingEntry)element).getApprovalType();
				} else if (element instanceof StateEntry) {
					return ((StateEntry)element).getType();
				}
				return null;
			}

			// Builds the full child list to answer, so it is true only for type roots, and only
			// when there is at least one state.
			public boolean hasChildren(Object element) {
				if  (getChildren(element).length > 0) {
					return true;
				}
				return false;
			}

			// Ignores the input: the roots are always every approval type, and the input matters
			// only through fTracking.
			public Object[] getElements(Object inputElement) {
				return WorkItemApprovals.getTypes().toArray();
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
		});
		layout = new GridLayout();
		// Pushes the buttons down by the header height so that the first button lines up with the
		// first tree row.
		layout.marginTop = fApprovalViewer.getTree().getHeaderHeight(); 
		buttonBar.setLayout(layout);
		
		
		final Button editEnumeration = toolkit.createButton(buttonBar, Messages.ApprovalTrackingPart_EDIT, SWT.FLAT); 
		data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		data.minimumWidth = 50;
		editEnumeration.setLayoutData(data);
		// Stays disabled until the selection listener finds a suitable selection.
		editEnumeration.setEnabled(false);
		editEnumeration.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editEntry();
			}
		});
		
		final Button removeEntry = toolkit.createButton(buttonBar, Messages.ApprovalTrackingPart_CLEAR, SWT.FLAT); 
		data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		data.minimumWidth = 50;
		removeEntry.setLayoutData(data);
		removeEntry.setEnabled(false);
		removeEntry.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeEntry();
			}
		});

		// Enablement is recomputed on every selection change; Clear and Edit follow different
		// rules.
		fApprovalViewer.addSelectionChangedListener(
				new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						removeEntry.setEnabled(validRemoveSelection());
						editEnumeration.setEnabled(validEditSelection());
					}
				});
		fApprovalViewer.addDoubleClickListener(
			new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					if (validEditSelection()) {
						editEntry();
					}
				}
			});
		
		// Until setInput supplies a model, fTracking is null here, so the tree starts disabled.
		updateEnablement();
		Utils.updateColumnWidths(fApprovalViewer.getTree(), new int[] {-1, 1});
		createContextMenu();
	}
	
	private void createContextMenu() {
		final MenuManager contextMenuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied each time before it is shown, and the listener refills it, so the
		// items always match the current selection.
		contextMenuMgr.setRemoveAllWhenShown(true);
		contextMenuMgr.addMenuListener( new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				if (validEditSelection()) {
					Action edit = new Action(Messages.ApprovalTrackingPart_EDIT) { 
						public void run() {
							editEntry();
						}
					};
					contextMenuMgr.add(edit);
				}
				if (validRemoveSelection()) {
					Action remove = new Action(Messages.ApprovalTrackingPart_CLEAR) { 
						public void run() {
							removeEntry();
						}
					};
					contextMenuMgr.add(remove);
				}
			}
		} );
		fApprovalViewer.getTree().setMenu(contextMenuMgr.createContextMenu(fApprovalViewer.getControl()));		
	}
	
	/**
	 * True if at least one selected element is a real tracking entry; placeholders and type roots
	 * are ignored. For example, a type plus one entry counts as valid.
	 */
	private boolean validRemoveSelection() {
		Iterator iterator = ((IStructuredSelection) fApprovalViewer.getSelection()).toList().iterator();
		while (iterator.hasNext()) {
			Object o =  iterator.next();
			if (o instanceof ApprovalTracking.TrackingEntry) {
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * Valid only when exactly one row is selected and it is a state row, either an entry or a
	 * placeholder; type roots cannot be edited.
	 */
	private boolean validEditSelection() {
		if (((IStructuredSelection) fApprovalViewer.getSelection()).size() != 1) {
			return false;
		}
		if (!((((IStructuredSelection) fApprovalViewer.getSelection()).getFirstElement() instanceof ApprovalTracking.TrackingEntry) ||
				(((IStructuredSelection) fApprovalViewer.getSelection()).getFirstElement() instanceof StateEntry))) {
			return false;
		}
		return true;
	}
	
	/**
	 * Removes every selected tracking entry but marks the editor dirty only once, and only if
	 * something was removed. The tree itself is not refreshed here.
	 */
	private void removeEntry() {
		boolean removedAny = false;
		Iterator iterator = ((IStructuredSelection) fApprovalViewer.getSelection()).toList().iterator();
		while (iterator.hasNext()) {
			Object o =  iterator.next();
			if (o instanceof ApprovalTracking.TrackingEntry) {
				fTracking.removeEntry((ApprovalTracking.TrackingEntry) o);
				removedAny = true;
			}
		}
		if (removedAny)
			setDirty();
	}
	
	/**
	 * Stands for a type and state pair that has no tracking entry yet. It carries the pair so that
	 * editEntry can create the entry.
	 */
	private static class StateEntry {
		IApprovalType fType;
		IApprovalState fState;
		
		public StateEntry (IApprovalType type, IApprovalState state) {
			fType = type;
			fState = state;
		}
		
		public IApprovalType getType() {
			return fType;
		}

		public IApprovalState getState() {
			return fState;
		}
		
	}
	
	/**
	 * Gathers the type, state and current action from the selected row, then applies the dialog
	 * result. "None" on an existing entry removes it. A different action replaces the old one. An
	 * action on a placeholder creates a new entry. The editor is marked dirty only when the model
	 * actually changes.
	 */
	private void editEntry() {
		Object selected = ((IStructuredSelection) fApprovalViewer.getSelection()).getFirstElement();
		IApprovalType type = null;
		IApprovalState state = null;
		WFAction action = null;
		if ((selected instanceof StateEntry)) {
			type = ((StateEntry) selected).getType();
			state = ((StateEntry) selected).getState();
		}
		ApprovalTracking.TrackingEntry entry = null;
		if ((selected instanceof ApprovalTracking.TrackingEntry)) {
			entry = (ApprovalTracking.TrackingEntry) selected;
			type = entry.getApprovalType();
			state = entry.getApprovalTarget();
			action = entry.getWFAction();
		}
		
		// The dialog takes a copy of the workflow's actions as the choices, after the "none"
		// value.
		EditEntryDialog d = new EditEntryDialog(Display.getCurrent().getActiveShell(), 
				Messages.ApprovalTrackingPart_EDIT_TRACKING, type, state, action, fTracking.getWorkflow().getActions(), fResourceManager); 
		if (d.open() == Window.OK) {
			WFAction act = d.getAction();
			if ((act == null) && (entry != null)) {
				fTracking.removeEntry(entry);
				setDirty();
				return;
			} 
			// Choosing the same action again leaves the model and the dirty state untouched,
			// though the method still returns here.
			if ((act != null) && (entry != null)) {
				if (!act.equals(entry.getWFAction())) {
					entry.setWFAction(act);
					setDirty();
				}
				return;
			}
			// A placeholder with "none" chosen falls through every branch, so nothing happens.
			if ((entry == null) && (act != null)){
				// new tracking entry
				entry = fTracking.new TrackingEntry(type, state);
				entry.setWFAction(act);
				fTracking.addEntry(entry);
				setDirty();
			}
		}
	}
	
	private void updateEnablement() {
		// Guards against a call before createContent or after the tree is disposed.
		if ((fApprovalViewer != null) && !fApprovalViewer.getControl().isDisposed()) {
			fApprovalViewer.getControl().setEnabled(fTracking != null);
		}
	}
	
	public boolean stretchHorizontally() {
		return true;
	}

	public boolean stretchVertically() {
		return true;
	}	
	
	/**
	 * Detaches from the previous model before attaching to the new one, so that events from only
	 * one model reach this part. Any input that is not an ApprovalTracking clears the part and
	 * disables the tree. Expanding all rows shows every state under every type.
	 */
	@Override
	public void setInput(Object input) {
		if (fTracking != null) {
			fTracking.removeListener(fListener);
		}
		if ((input instanceof ApprovalTracking)) {
			fTracking = (ApprovalTracking) input;
			fApprovalViewer.setInput(fTracking);
			fTracking.addListener(fListener);
		} else {
			fTracking = null;
			fApprovalViewer.setInput(null);
		}
		updateEnablement();
		fApprovalViewer.expandAll();
	}

	/**
	 * The field is set to null after disposal so that a repeated dispose skips the resource
	 * manager.
	 */
	public void dispose() {
		if (fTracking != null) {
			fTracking.removeListener(fListener);
		}
		if (null != fResourceManager) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
		super.dispose();
	}
	
	/**
	 * Modal editor for a single cell. The type and target are shown as read-only labels, and a
	 * combo offers "none" followed by the workflow actions. fAction follows the combo live, and
	 * the caller reads it through getAction only after OK.
	 */
	static class EditEntryDialog extends ProcessAttachmentIconSelectionDialog {
		private IApprovalType fType;
		private IApprovalState fTarget;
		WFAction fAction;
		private List<WFAction> fActions;
		
		DecoratedCombo	fActionsCombo;
		
		protected EditEntryDialog(Shell parentShell, String dialogTitle, IApprovalType type, IApprovalState target, WFAction action, List<WFAction> actions, 
				ResourceManager resourceManager) {
			super(parentShell, dialogTitle, null, null, resourceManager);
			fType = type;
			fTarget = target;
			fAction = action;
			// A copy is kept so that a null list becomes an empty one and the dialog keeps its own
			// list.
			if (actions != null) {
				fActions = new ArrayList<WFAction>(actions);
			} else {
				fActions = new ArrayList<WFAction>();
			}
		}

		public WFAction getAction() {
			return fAction;
		}
	
		@Override
		protected void createUpperDialogPart(final Composite parent) {

			Label l = new Label(parent, SWT.NONE);
			l.setText(Messages.ApprovalTrackingPart_APPROVAL_TYPE); 
			l.setLayoutData(new GridData());
			// A missing display name falls back to the "none" text instead of leaving the label
			// empty.
			String t = fType.getDisplayName();
			if (t == null) {
				t = NONE;
			}
			Label typeField = new Label(parent, SWT.BORDER);
			typeField.setText(t);
			typeField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

			l = new Label(parent, SWT.NONE);
			l.setText(Messages.ApprovalTrackingPart_APPROVAL_TARGET); 
			l.setLayoutData(new GridData());
			String s = fTarget.getDisplayName();
			if (s == null) {
				s = NONE;
			}
			Label stateField = new Label(parent, SWT.BORDER);
			stateField.setText(s);
			stateField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

			// selection of workflow action
			l = new Label(parent, SWT.NONE);
			l.setText(Messages.ApprovalTrackingPart_WORKFLOW_ACTION); 
			l.setLayoutData(new GridData());			
			fActionsCombo = new DecoratedCombo(parent, SWT.READ_ONLY, 4);
			AspectEditorUtil.adaptCombo(fActionsCombo.getCombo());
			fActionsCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			fActionsCombo.setLabelProvider(new LabelProvider() {
				// The "none" value is a String and is shown as it is; actions are shown by name.
				public String getText(Object o) {
					if (o instanceof String) {
						return (String) o;
					} else {
						return (o instanceof WFAction) ? ((WFAction) o).getName() : null;
					}
				}
			});
			
			// Slot 0 holds "none", and slot i holds action i-1; for example, two actions give
			// [NONE, a0, a1].
			Object[] values = new Object[fActions.size() + 1];
			values[0] = NONE;	
						
			for (int i = 1; i <= fActions.size(); i++){
				values[i] = fActions.get(i-1);
			} 
			fActionsCombo.setValueSet(values);
			// Preselects the current action, or "none" when the pair has no action yet.
			if (fAction == null) {
				fActionsCombo.setValue(NONE);
			} else {
				fActionsCombo.setValue(fAction);
			}
			fActionsCombo.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					Object o = fActionsCombo.getValue();
					// Maps "none" back to null. Any other value that is not a WFAction leaves
					// fAction unchanged.
					if (NONE.equals(o)) {
						fAction = null;
					} else if (o instanceof WFAction) {
						fAction =  (WFAction) o;
					}
				}
			});
		}
		
		/**
		 * Overridden with an empty body, so this dialog shows no icon section.
		 */
		@Override
		protected void createIconDialogPart(Composite parent) {
			// no icon
		}
		
	}
	
}
