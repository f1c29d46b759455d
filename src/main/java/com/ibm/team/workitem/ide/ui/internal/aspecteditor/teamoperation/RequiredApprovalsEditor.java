/*
 * Edits which approvals are required for each pairing of a work item type with one of the states
 * of its workflow, and stores them as "approval" and "options" memento children. init reads the
 * configured type categories into fTypes before restoreState runs, so that stored types can be
 * matched to them. restoreState and the tree both resolve states by going from type to category to
 * workflow binding to workflow. findOrCreateTypeState keeps a single TypeState per type and state,
 * so tree nodes and fRequiredApprovals keys are the same objects. Editing a state row opens
 * EditApprovalsDialog and replaces that row's list, and saveState writes the map back.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.teamoperation;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.Type;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFState;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowBinding;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowBindingManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RequiredApprovalsEditor extends OperationDetailsAspectEditor {
	
	/**
	 * Owns the images created for type and state icons; released in dispose.
	 */
	private ResourceManager fResourceManager;
	private TreeViewer fApprovalsViewer;
	/**
	 * Root elements of the tree: configured types from readCategories, plus any placeholder types
	 * added while restoring.
	 */
	private final List<TypeCategory.Type> fTypes = new ArrayList<TypeCategory.Type>();
	/**
	 * Required approvals keyed by the shared TypeState instances; stays null until restoreState
	 * runs.
	 */
	private Map<TypeState, List<RequiredApproval>> fRequiredApprovals;
	/**
	 * Loaded lazily by initializeWorkflows the first time a state must be resolved.
	 */
	private List<WFWorkflow> fWorkflows;
	private List<WorkflowBinding> fBindings;
	/**
	 * Cache that gives each type one TypeState per workflow state, filled by
	 * findOrCreateTypeState.
	 */
	private final Map<Type, List<TypeState>> fTypeWorkflowMap = new HashMap<TypeCategory.Type, List<TypeState>>();
	/**
	 * Created on first use to hold stored types that no configured category contains.
	 */
	private TypeCategory fUnspecified;
	private List<TypeCategory> fTypeCategories;
	/**
	 * Mirrors the check box in createControl and is persisted under "options".
	 */
	private boolean fOptionOnlyIfPresent = false;
		
	public RequiredApprovalsEditor() {
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	}
	/**
	 * Rebuilds the approval map from scratch. An entry whose state cannot be resolved is dropped
	 * silently. A placeholder type is never in fTypeCategories, so findCategory returns null for
	 * it, no binding matches and getState returns null. Its approvals are therefore lost, though
	 * the type still shows as a childless root in the tree.
	 */
	public void restoreState(IMemento memento) {
		fRequiredApprovals = new HashMap<TypeState, List<RequiredApproval>>();
		IMemento[] children = memento.getChildren("approval"); //$NON-NLS-1$
		for (IMemento approvals : children) {
			String workItemType = approvals.getString("workItemType"); //$NON-NLS-1$
			String stateId = approvals.getString("stateId"); //$NON-NLS-1$
			Type type = findType(workItemType); //find among the configured work item types
			if (type == null) {
				type = createTypeInUnspecifiedCategory(workItemType);
			}
			WFState s = getState(type, stateId);
			if (s != null) {
				TypeState typeState = findOrCreateTypeState(type, s);			
				
				String approvalType = approvals.getString("approvalType"); //$NON-NLS-1$
				String approvalState = approvals.getString("approvalState"); //$NON-NLS-1$
				RequiredApproval approval = new RequiredApproval(approvalType, approvalState);				
				
				// Creates the list the first time a state is seen, so several stored entries for
				// one state collect into a single list.
				if (fRequiredApprovals.get(typeState) == null) {
					fRequiredApprovals.put(typeState, new ArrayList<RequiredApproval>());
				}				
			    List<RequiredApproval> list = fRequiredApprovals.get(typeState);
				list.add(approval);
			}
		}
		
		// If several "options" children exist, the last one wins; a missing value gives false
		// through Boolean.valueOf.
		children = memento.getChildren("options"); //$NON-NLS-1$
		for (IMemento options : children) {
			fOptionOnlyIfPresent = Boolean.valueOf(options.getString("onlyIfPresent")); //$NON-NLS-1$
		}
	}
	/**
	 * The stored id serves as both id and name, with no icon, so the tree shows the raw id for
	 * types the configuration no longer defines.
	 */
	private Type createTypeInUnspecifiedCategory(String typeId) {
		if (fUnspecified == null) {
			fUnspecified = new TypeCategory("unspecified"); //$NON-NLS-1$
		}
		
		Type type = fUnspecified.new Type(typeId, typeId, null, null,new ArrayList<String>());
		fUnspecified.addType(type);
		fTypes.add(type);
		
		return type;
	}
	/**
	 * Linear search by getId; returns null for a null id, which sends restoreState to the
	 * placeholder path.
	 */
	private Type findType(String typeId) {
		if (fTypes == null || typeId == null) {
			return null;
		}
		
		for (Type t : fTypes) {
			if (t.getId().equals(typeId)) {
				return t;
			}					
		}
		
		return null;		
	}
	/**
	 * States are compared by reference, so callers must pass WFState objects taken from
	 * fWorkflows. Reusing one instance keeps tree nodes and approval map keys identical.
	 */
	private TypeState findOrCreateTypeState(Type type, WFState state) {
		List<TypeState> list = fTypeWorkflowMap.get(type);
		if (list != null) {
			for (TypeState ts : list) {
				if (ts.getState() == state) {
					return ts;
				}
			}
		}
		
		//not found. Create one.
		TypeState ts = new TypeState(type, state);		
		if (fTypeWorkflowMap.get(type) == null) {
			fTypeWorkflowMap.put(type, new ArrayList<TypeState>());
		}		
		fTypeWorkflowMap.get(type).add(ts);
		
		return ts;
	}
	/**
	 * Falls back to empty lists when the site supplies no workflow or binding data, so the loops
	 * in getState and findTypeStates then find nothing.
	 */
	private void initializeWorkflows() {
		ModelElement workflowElement = (ModelElement) getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflow"); //$NON-NLS-1$
		if (workflowElement != null) {
			fWorkflows = WorkflowManager.readWorkflows(workflowElement);
		} else {
			fWorkflows = Collections.emptyList();
		}
		
		ModelElement bindingElement = (ModelElement) getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflowBinding"); //$NON-NLS-1$
		if (bindingElement != null) {
			fBindings = WorkflowBindingManager.readWorkflowBindings(bindingElement);
		} else {
			fBindings = Collections.emptyList();
		}		
	}
	/**
	 * Returns the identifier of the first category whose types include the given identifier, or
	 * null when the categories were never read or none match.
	 */
	private String findCategory(String type) {
		if (fTypeCategories != null) {
			for (TypeCategory tc : fTypeCategories) {
				for (Type t : tc.getTypes()) {
					if (t.getIdentifier().equals(type)) {
						return tc.getIdentifier();
					}
				}
			}
		}
		return null;
	}
	/**
	 * Uses the first binding for the type's category and the first workflow with the bound id,
	 * then looks up the state by id. Any miss along this chain yields null.
	 */
	private WFState getState(Type type, String stateId) {	
		if (fWorkflows == null) {
			initializeWorkflows();
		}			
		String categoryId = findCategory(type.getIdentifier());
		String workflowId = null;
		
		for (WorkflowBinding b : fBindings) {
			if (b.getCategoryId().equals(categoryId)) {
				workflowId = b.getWorkflowId();
				break;
			}
		}
		
		for (WFWorkflow w : fWorkflows) {
			if (w.getIdentifier().equals(workflowId)) {
				for (WFState s : w.getStates()) {
					if (s.getId().equals(stateId)) {
						return s;
					}
				}
			}
		}
		
		return null;
	}
	/**
	 * Returning false writes nothing, not even the option, while the map is empty. A state whose
	 * list was cleared in the dialog still counts as an entry but writes no "approval" child. Each
	 * stored child repeats the type and state ids, giving the flat form that restoreState
	 * regroups.
	 */
	public boolean saveState(IMemento memento) {
		if (fRequiredApprovals.isEmpty()) {
			return false;
		}
		for (Map.Entry<TypeState, List<RequiredApproval>> e : fRequiredApprovals.entrySet()) {
			TypeState typeState = e.getKey();
			List<RequiredApproval> requiredApprovals = e.getValue();			
			for (RequiredApproval app : requiredApprovals) {
				IMemento approval = memento.createChild("approval"); //$NON-NLS-1$
				approval.putString("workItemType", typeState.getType().getIdentifier()); //$NON-NLS-1$
				approval.putString("stateId", typeState.getState().getId()); //$NON-NLS-1$
				approval.putString("approvalType", app.getApprovalType()); //$NON-NLS-1$
				approval.putString("approvalState", app.getApprovalState()); //$NON-NLS-1$
			}
		}
		
		IMemento options = memento.createChild("options"); //$NON-NLS-1$
		options.putBoolean("onlyIfPresent", fOptionOnlyIfPresent); //$NON-NLS-1$
		
		return true;
	}
	/**
	 * Lays out two columns: the option check box spans both, the tree fills the first and the Edit
	 * button sits in the second.
	 */
	public void createControl(Composite parent, FormToolkit toolkit) {
		
		GridLayout layout = new GridLayout(2,  false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);		
	
		final Button onlyIfPresentButton = toolkit.createButton(parent, Messages.RequiredApprovalsEditor_ENFORCE_ONLY_EXISTING, SWT.CHECK);		
		onlyIfPresentButton.setSelection(fOptionOnlyIfPresent);
		onlyIfPresentButton.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				fOptionOnlyIfPresent = onlyIfPresentButton.getSelection();
				setDirty();
			}
		});
		
		GridDataFactory.fillDefaults().span(2, 1).applyTo(onlyIfPresentButton);
		
        Tree tree = new Tree(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tree.setHeaderVisible(true);
		       		
        TreeColumn column = new TreeColumn(tree, SWT.NONE);
        column.setWidth(250);
        column.setResizable(true);
        column.setText(Messages.RequiredApprovalsEditor_WORKITEM_TYPE);
        column = new TreeColumn(tree, SWT.NONE);
        column.setWidth(200);
        column.setResizable(true);
        column.setText(Messages.RequiredApprovalsEditor_REQUIRED_APPROVALS);

        fApprovalsViewer = new TreeViewer(tree);
        fApprovalsViewer.setColumnProperties(new String[] {"type", "approval"}); //$NON-NLS-1$ //$NON-NLS-2$		
        fApprovalsViewer.setLabelProvider(new CellLabelProvider() {

			// Column 0 shows the name and icon of a type or state. Column 1 shows the approval
			// list for a state row, or, for a type row, the names of its states that have at least
			// one approval.
			public void update(ViewerCell cell) {
				Object element = cell.getElement();
				if (cell.getColumnIndex() == 0 && element instanceof Type) {					
					if (((Type) element).getIcon() != null) {
						cell.setImage(getImage(element, ((Type) element).getIcon()));
					} else {
						cell.setImage(null);
					}
					cell.setText(((Type) element).getName());
				} else if (cell.getColumnIndex() == 0 && element instanceof TypeState) {
					TypeState state = (TypeState) element;					
					cell.setText(state.getState().getName());
					if (state.getState().getIcon() != null) {
						cell.setImage(getImage(element, state.getState().getIcon()));
					} else {
						cell.setImage(null);
					}
				} else if (cell.getColumnIndex() == 1) {					
					if (element instanceof TypeState) {
						List<RequiredApproval> approvals = fRequiredApprovals.get(element);
						String text = getText(approvals);
						cell.setText(text);
					} else if (element instanceof Type) { //type node
						// States are taken in workflow order. For example, with approvals on "New"
						// and "Done" the names are joined through LIST_OF_STATES and the result is
						// wrapped once by CONFIGURED_STATES. A type with none stays blank.
						List<TypeState> states = findTypeStates((Type) element);
						String text = ""; //$NON-NLS-1$
						for (TypeState typeState : states) {
							if (fRequiredApprovals.get(typeState) != null && !fRequiredApprovals.get(typeState).isEmpty()) {
								if (!text.equals("")) { //$NON-NLS-1$
									text = NLS.bind(Messages.RequiredApprovalsEditor_LIST_OF_STATES, text, typeState.getState().getName());
								} else {
									text = typeState.getState().getName();
								}
							}
						}
						if (text.length() > 0) {
							text = NLS.bind(Messages.RequiredApprovalsEditor_CONFIGURED_STATES, text);
						}
						
						cell.setText(text);
					} else {
						cell.setText(""); //$NON-NLS-1$
					}
				}
			}

			// Builds the list by repeated binding. For two approvals A and B, the text after A is
			// bound through SEMICOLON_SEPARATOR and then through LIST_OF_APPROVALS with B. A null
			// list gives an empty string.
			private String getText(List<RequiredApproval> approvals) {				
				String result = ""; //$NON-NLS-1$
				if (approvals == null) {
					return result;
				}
				for (int i = 0; i < approvals.size(); i++) {
					RequiredApproval approval = approvals.get(i);					
					if (i > 0) {						
						result = NLS.bind(Messages.RequiredApprovalsEditor_SEMICOLON_SEPARATOR, result);
					}
						
					result = NLS.bind(Messages.RequiredApprovalsEditor_LIST_OF_APPROVALS, result, getApprovalText(approval));
					
				}
				return result;
			}

			// Falls back to the raw identifier when the approval type or state is unknown or has
			// no display name.
			private String getApprovalText(RequiredApproval approval) {
				IApprovalType type = WorkItemApprovals.getType(approval.getApprovalType());
				String typeName = null;
				if (type != null) {
					typeName = type.getDisplayName();
				}
				if (typeName == null) {
					typeName = approval.getApprovalType();
				}
				IApprovalState state = WorkItemApprovals.getState(approval.getApprovalState());
				String stateName = null;
				if (state != null) {
					stateName = state.getDisplayName();
				}
				if (stateName == null) {
					stateName = approval.getApprovalState();
				}
				
				return NLS.bind(Messages.RequiredApprovalsEditor_APPROVAL_SEPARATOR, typeName, stateName);
			}

			// The runnable passed to the loader fires a label change for just this element, so its
			// row can be redrawn once the icon is available.
			private Image getImage(final Object element, final String iconPath) {
				return AspectEditorUtil.getImage(getAspect().getProcessContainerWorkingCopy(), iconPath, fResourceManager, new Runnable() {
					public void run() {
						fireChanged(element);
					}
				});
			}
        	
			private void fireChanged(Object element) {
				fireLabelProviderChanged(new LabelProviderChangedEvent(this, element));
			}        	
		});
        fApprovalsViewer.setContentProvider(new ITreeContentProvider() {

			// Only type rows have children: the states of the workflow bound to the type's
			// category.
			public Object[] getChildren(Object parentElement) {
				if (parentElement instanceof Type) {
					List<TypeState> list = findTypeStates((Type) parentElement);
					if (list != null) {
						return list.toArray();
					}				
				} 
				return new Object[0];
			}

			// Returns no parent because the tree is never revealed from a child.
			public Object getParent(Object element) {
				return null;
			}

			// Calls getChildren, so asking whether a type has children already creates and caches
			// its TypeStates.
			public boolean hasChildren(Object element) {
				if (getChildren(element).length > 0) {
					return true;
				} else {
					return false;
				}
			}

			public Object[] getElements(Object inputElement) {
				if (fTypes != null) {
					return fTypes.toArray();
				}
				return new Object[0];
			}

			public void dispose() {				
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {				
			}        	
        });
        // Opening a row, as by double click, edits it the same way as the button and menu; type
        // rows are ignored in editTypeState.
        fApprovalsViewer.addOpenListener(new IOpenListener() {        	
			public void open(OpenEvent event) {
				editTypeState((IStructuredSelection) event.getSelection());
			}
		});
        //contribute context menu
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // The menu is rebuilt on every show, so Edit appears only for a single selection, followed
        // by the "additions" group for contributed actions.
        menuMgr.setRemoveAllWhenShown(true);
        final IAction edit = new Action(Messages.RequiredApprovalsEditor_EDIT) {        	
			public void run() {
				editTypeState((IStructuredSelection) fApprovalsViewer.getSelection());
			}        	
        };        
        menuMgr.addMenuListener(new IMenuListener() {			
			public void menuAboutToShow(IMenuManager manager) {
				if (fApprovalsViewer != null && ((IStructuredSelection) fApprovalsViewer.getSelection()).size() == 1) {
					manager.add(edit);
				}
				manager.add(new Separator("additions")); //$NON-NLS-1$
			}
		});
		Menu menu = menuMgr.createContextMenu(fApprovalsViewer.getControl());
	    fApprovalsViewer.getControl().setMenu(menu);
	    
	    final Button editButton = toolkit.createButton(parent, Messages.RequiredApprovalsEditor_EDIT, SWT.FLAT);
	    GridData data = new GridData(SWT.CENTER, SWT.TOP, false, false);
	    // Indented by the header height so the button lines up with the first tree row rather than
	    // the column headers.
	    data.verticalIndent = fApprovalsViewer.getTree().getHeaderHeight();
	    editButton.setLayoutData(data);
	    editButton.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    		editTypeState((IStructuredSelection) fApprovalsViewer.getSelection());
			}	    	
	    });
	    // Disabled until the selection holds exactly one element; the listener below keeps it in
	    // step and skips a disposed button.
	    editButton.setEnabled(false);	    
	    fApprovalsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (!editButton.isDisposed()) {
					editButton.setEnabled(((IStructuredSelection) fApprovalsViewer.getSelection()).size() == 1);
				}				
			}
		}); 
	        
        fApprovalsViewer.setInput(fTypes);
	}	
	/**
	 * Returns the TypeStates for every state of the bound workflow, in the workflow's order,
	 * reusing cached instances. When no binding or workflow matches, the result is an empty
	 * immutable list.
	 */
	private List<TypeState> findTypeStates(Type type) {						
		if (fWorkflows == null) {
			initializeWorkflows();
		}	
		String categoryId = findCategory(type.getIdentifier());
		String workflowId = null;
		
		for (WorkflowBinding b : fBindings) {
			if (b.getCategoryId().equals(categoryId)) {
				workflowId = b.getWorkflowId();
				break;
			}
		}
		
		for (WFWorkflow w : fWorkflows) {
			if (w.getIdentifier().equals(workflowId)) {
				List<TypeState> result = new ArrayList<RequiredApprovalsEditor.TypeState>();
				for (WFState s : w.getStates()) {
					TypeState ts = findOrCreateTypeState(type, s);
					result.add(ts);
				}
				return result;
			}
		}
		
		return Collections.emptyList();
	}			
	/**
	 * Only the first selected element is used, and only if it is a state row. An empty selection
	 * yields null, which fails the instanceof test.
	 */
	private void editTypeState(IStructuredSelection selection) {		
		ModeledElement element = (ModeledElement) selection.getFirstElement();
		
		if (!(element instanceof TypeState)) {
			return;
		}
		
		TypeState typeState = (TypeState) element;
		EditApprovalsDialog d = new EditApprovalsDialog(Display.getCurrent().getActiveShell(), 
				NLS.bind(Messages.RequiredApprovalsEditor_EDIT_APPROVALS_TITLE, typeState.getState().getName(), typeState.getType().getName()),
				typeState,
				fRequiredApprovals.get(typeState),
				fResourceManager);
		int result = d.open();
		if (result == Window.OK) {
			// The dialog's list replaces the old one even when empty, marks the editor dirty and
			// refreshes the labels.
			List<RequiredApproval> approvals = d.getRequiredApprovals();
			fRequiredApprovals.put(typeState, approvals);
			setDirty();
			fApprovalsViewer.refresh();			
		}		
	}
	/**
	 * Disposing the resource manager frees every icon image it created; nulling it makes a second
	 * call a no-op.
	 */
	public void dispose() {
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
	}	
	/**
	 * Appends the types of every category to fTypes; it runs once from init, since getSite needs
	 * the initialized site.
	 */
	private void readCategories() {
		ModelElement workItemTypes = (ModelElement) getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$			
		if (workItemTypes != null) {
			fTypeCategories = TypeManager.readTypeCategories(workItemTypes);
			for (TypeCategory category : fTypeCategories) {
				fTypes.addAll(category.getTypes());
			}
		}
	}
	
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		readCategories();
	}
	
	/**
	 * Reuses the icon selection dialog's frame but leaves its icon area empty, showing only
	 * approval check boxes.
	 */
	static class EditApprovalsDialog extends ProcessAttachmentIconSelectionDialog {

		List<RequiredApproval> fRequiredApprovals;		
		private final TypeState fTypeState;

		/**
		 * Works on a copy of the given list, so cancelling leaves the editor's map untouched; a
		 * null list starts empty.
		 */
		public EditApprovalsDialog(Shell parentShell, String title, TypeState typeState, List<RequiredApproval> approvals, ResourceManager resourceManager) {
			super(parentShell, title, null, null, resourceManager);
			if (approvals == null) {
				fRequiredApprovals = new ArrayList<RequiredApproval>();
			} else {
				fRequiredApprovals = new ArrayList<RequiredApproval>(approvals);
			}			
			fTypeState = typeState;
		}

		@Override
		protected void createIconDialogPart(Composite parent) {
		}

		@Override
		protected void iconChanged() {
			validate();
		}				
		public List<RequiredApproval> getRequiredApprovals() {
			return fRequiredApprovals;
		}
		/**
		 * Matches on equal type and state ids; returns the first match or null.
		 */
		final RequiredApproval findRequiredApproval(String type, String state) {
			for (RequiredApproval r : fRequiredApprovals) {
				if (r.getApprovalType().equals(type) && r.getApprovalState().equals(state)) {
					return r;
				}
			}
			return null;
		}
		/**
		 * Builds one group per approval type with a check box for each approval state, pre-checked
		 * when that pair is already required. Checking appends a new pair. Unchecking removes the
		 * first matching pair.
		 */
		@Override
		protected void createUpperDialogPart(Composite parent) {
			Composite approvals = new Composite(parent, SWT.NONE);
			approvals.setLayout(new GridLayout(1, false));
			approvals.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			
			Label l = new Label(approvals, SWT.NONE);
			l.setText(NLS.bind(Messages.RequiredApprovalsEditor_EDIT_APPROVALS_MESSAGE, fTypeState.getState().getName()));
			for (final IApprovalType t : WorkItemApprovals.getTypes()) {
				Group group = new Group(approvals, SWT.NONE);
				group.setLayout(new GridLayout());
				group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
				
				
				l = new Label(group, SWT.NONE);
				l.setText(t.getDisplayName());
				
				for (final IApprovalState s : WorkItemApprovals.getStates()) {
					final Button checkBox = new Button(group, SWT.CHECK);
					checkBox.setText(s.getDisplayName());
					if (findRequiredApproval(t.getIdentifier(), s.getIdentifier()) != null) {
						checkBox.setSelection(true);
					}
					checkBox.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							if (checkBox.getSelection()) {
								fRequiredApprovals.add(new RequiredApproval(t.getIdentifier(), s.getIdentifier()));
							} else {
								RequiredApproval r = findRequiredApproval(t.getIdentifier(), s.getIdentifier());
								if (r != null) {
									fRequiredApprovals.remove(r);
								}
							}
						}
					});					
				}								
			}
		}
		
	}
	
	/**
	 * A mutable pair of an approval type id and an approval state id, stored as given.
	 */
	static class RequiredApproval {
		
		private String fApprovalType;
		private String fApprovalState;

		public RequiredApproval(String approvalType, String approvalState) {
			fApprovalType = approvalType;
			fApprovalState = approvalState;
		}

		public String getApprovalType() {
			return fApprovalType;
		}

		public String getApprovalState() {
			return fApprovalState;
		}
		public void setApprovalType(String approvalType) {
			fApprovalType = approvalType;
		}
		public void setApprovalState(String approvalState) {
			fApprovalState = approvalState;
		}
	}
	
	/**
	 * Pairs a type with one of its workflow states and acts as a state row in the tree and as a
	 * key in the approval map.
	 */
	private static class TypeState extends ModeledElement {		

		private final WFState fState;
		private final ModeledElement fType;

		public TypeState(ModeledElement typeOrCategory, WFState state) {			
			fType = typeOrCategory;
			fState = state;
		}

		/**
		 * Joins both ids with "#"; for example, type "task" and state "s1" give "task#s1".
		 * String.valueOf turns a null type identifier into "null".
		 */
		public String getIdentifier() {
			return new StringBuilder(String.valueOf(fType.getIdentifier())).append("#").append(fState.getId()).toString(); //$NON-NLS-1$
		}

		/**
		 * Both names are bound into the TYPESTATE_NAME message template.
		 */
		public String getName() {
			return NLS.bind(Messages.RequiredApprovalsEditor_TYPESTATE_NAME, fType.getName(), fState.getName());
		}

		public WFState getState() {
			return fState;
		}
		
		public ModeledElement getType() {
			return fType;
		}		
	}
}
