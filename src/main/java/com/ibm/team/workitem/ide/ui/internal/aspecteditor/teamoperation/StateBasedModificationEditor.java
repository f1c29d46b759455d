/*
 * Edits the settings of a state-based modification operation advisor: a checkbox tree of work item
 * types, their workflow states and the resolutions reachable into each state, plus three option
 * checkboxes. createControl builds the widgets and then init builds the tree from the site's type,
 * workflow and binding configuration, which the get methods read lazily and keep in fields.
 * restoreState only stores the memento; init applies it once the tree exists, matching saved
 * identifiers back to nodes. saveState writes one check entry per fully checked node, and every
 * user change marks the editor dirty.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.teamoperation;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorLabelProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.Type;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFAction;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFResolution;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFState;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowBinding;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowBindingManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowManager;
import com.ibm.team.workitem.rcp.ui.internal.util.DefaultCheckStateBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StateBasedModificationEditor extends OperationDetailsAspectEditor {
	
	/**
	 * The constants from CHECKS down name the children and keys of the saved memento; saveState
	 * writes them and restore reads them, so renaming one leaves previously saved entries
	 * unmatched.
	 */
	public static final String ADVISOR_ID = "com.ibm.team.workitem.advisor.stateBasedModification";//$NON-NLS-1$
	public static final String CHECKS = "checks";//$NON-NLS-1$
	public static final String OPTIONS = "options";//$NON-NLS-1$
	public static final String ALLOW_ACTIONS = "allowActions";//$NON-NLS-1$
	public static final String DO_NOT_ALLOW_PARENT_LINK = "doNotAllowParentLink";//$NON-NLS-1$
	public static final String DO_NOT_ALLOW_CHILD_LINK = "doNotAllowChildLink";//$NON-NLS-1$
	public static final String CHECK = "check";//$NON-NLS-1$
	public static final String TYPE = "type";//$NON-NLS-1$
	public static final String STATE = "state";//$NON-NLS-1$
	public static final String RESOLUTION = "resolution";//$NON-NLS-1$
	
	/**
	 * Wraps a model element with its own parent and children. The same WFState object is added
	 * under every type of a category, so the wrapper gives each occurrence its own identity and
	 * parent path for the viewer and for saveState.
	 */
	private static class TreeElement {
		
		private final TreeElement fParent;
		private final Object fElement;
		private final List<TreeElement> fChildren;
		
		public TreeElement(TreeElement parent, Object element) {
			fParent = parent;
			fElement = element;
			fChildren = new ArrayList<TreeElement>();
		}
		
		public boolean hasChildren() {
			return !fChildren.isEmpty();
		}
		
		public TreeElement addChild(Object child) {
			TreeElement element = new TreeElement(this, child);
			fChildren.add(element);
			return element;
		}
		
		public List<TreeElement> getChildren() {
			return fChildren;
		}
		
		public Object getElement() {
			return fElement;
		}
		
		public TreeElement getParent() {
			return fParent;
		}
		
		/**
		 * Collects all descendants, excluding this node, depth-first with each child placed before
		 * its own subtree; selectAll checks this whole list.
		 */
		public List<TreeElement> getAllChildren() {
			List<TreeElement> allElements = new ArrayList<TreeElement>();
			for (TreeElement child :fChildren) {
				allElements.add(child);
				allElements.addAll(child.getAllChildren());
			}
			return allElements;
		}

		/**
		 * Looks only at direct children and compares the wrapped elements with equals; buildTree
		 * uses it to skip a resolution reached by more than one action into the same state.
		 */
		public boolean contains(Object object) {
			for (TreeElement child : fChildren) {
				if (child.getElement().equals(object))
					return true;
			}
			return false;
		}
	}
	
	/**
	 * Serves TreeElement nodes to the viewer; getElements returns the input's children, so the
	 * root set in init is never shown itself, and any non-TreeElement object has no children and
	 * no parent.
	 */
	private static class TreeElementContentProvider implements ITreeContentProvider {

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof TreeElement)
				return ((TreeElement) inputElement).getChildren().toArray();
			return new Object[0];
		}

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof TreeElement)
				return ((TreeElement) parentElement).getChildren().toArray();
			return new Object[0];
		}

		public Object getParent(Object element) {
			if (element instanceof TreeElement)
				return ((TreeElement) element).getParent();
			return null;
		}

		public boolean hasChildren(Object element) {
			if (element instanceof TreeElement)
				return ((TreeElement) element).hasChildren();
			return false;
		}

		public void dispose() {
		}
	}
	
	/**
	 * Unwraps each TreeElement and asks the wrapped label provider for the text and image of the
	 * model element it holds.
	 */
	private static class TreeElementLabelProvider extends CellLabelProvider {

		private final ILabelProvider fLabelProvider;

		public TreeElementLabelProvider(ILabelProvider labelProvider) {
			fLabelProvider = labelProvider;
		}
		
		public void update(ViewerCell cell) {
			Object element = cell.getElement();
			if (element instanceof TreeElement) {
				TreeElement treeElement = (TreeElement) element;
				Object realElement = treeElement.getElement();
				cell.setText(fLabelProvider.getText(realElement));	
				cell.setImage(fLabelProvider.getImage(realElement));
			}
		}
	}
	
	/**
	 * Holds the images created for labels by AspectEditorLabelProvider; dispose releases them.
	 */
	private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	private CheckboxTreeViewer fTreeViewer;
	private Button fAllowActionsCheckBox;
	private Button fDoNotAllowParentLinkCheckBox;
	private Button fDoNotAllowChildLinkCheckBox;
	private List<WFWorkflow> fWorkflows;
	private List<WorkflowBinding> fBindings;
	private List<TypeCategory> fTypeCategories;
	/**
	 * State-action maps keyed by type category identifier, looked up by getStateActionMap before
	 * it builds a new map.
	 */
	private final Map<String, Map<String, List<WFAction>>> fStateActionMaps= new HashMap<String, Map<String, List<WFAction>>>();
	/**
	 * Memento handed to restoreState, held until init can apply it to a built tree.
	 */
	private IMemento fStateToRestore;
	/**
	 * Hidden root whose children are the type nodes; set in init and used by selectAll and
	 * findElement.
	 */
	private TreeElement fRoot;

	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		// Two columns: the tree grabs the left cell and the select/deselect buttons sit to its
		// right, while the label and the three option checkboxes span both.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		Label label = toolkit.createLabel(parent, Messages.StateBasedModificationEditor_PREVENT_CHANGES);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(label);
		Tree tree = toolkit.createTree(parent, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tree);
		CheckboxTreeViewer treeViewer = fTreeViewer = new CheckboxTreeViewer(tree);
		treeViewer.setContentProvider(new TreeElementContentProvider());
		treeViewer.setLabelProvider(new TreeElementLabelProvider(new AspectEditorLabelProvider(getAspect(), fResourceManager)));
		Composite buttonComposite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().applyTo(buttonComposite);
		GridDataFactory.fillDefaults().applyTo(buttonComposite);
		createButtons(buttonComposite, toolkit);
		installTreeListeners(treeViewer);
		
		fAllowActionsCheckBox = toolkit.createButton(parent, Messages.StateBasedModificationEditor_ALLOW_ACTIONS, SWT.CHECK);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(fAllowActionsCheckBox);
		fAllowActionsCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
			}
		});
		fDoNotAllowParentLinkCheckBox = toolkit.createButton(parent, Messages.StateBasedModificationEditor_DO_NOT_ALLOW_PARENT_LINK, SWT.CHECK);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(fDoNotAllowParentLinkCheckBox);
		fDoNotAllowParentLinkCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
			}
		});
		fDoNotAllowChildLinkCheckBox = toolkit.createButton(parent, Messages.StateBasedModificationEditor_DO_NOT_ALLOW_CHILD_LINK, SWT.CHECK);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(fDoNotAllowChildLinkCheckBox);
		fDoNotAllowChildLinkCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
			}
		});
		// Runs last because restore sets the tree checks and the three option checkboxes, which
		// all exist only from here on.
		init();
	}
	
	private void init() {
		fRoot = buildTree();
		fTreeViewer.setInput(fRoot);
		// Matching saved identifiers needs fRoot, so a memento received earlier through
		// restoreState is applied only at this point.
		if (fStateToRestore != null)
			restore(fStateToRestore);
	}

	private void installTreeListeners(CheckboxTreeViewer treeViewer) {
		DefaultCheckStateBehavior.install(treeViewer.getTree());
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			
			public void checkStateChanged(CheckStateChangedEvent event) {
				setDirty();				
			}
		});
	}

	private void createButtons(Composite parent, FormToolkit toolkit) {
		Button selectAll = toolkit.createButton(parent, Messages.StateBasedModificationEditor_SELECT_ALL, SWT.PUSH);
		GridDataFactory.fillDefaults().applyTo(selectAll);
		Button deselectAll = toolkit.createButton(parent, Messages.StateBasedModificationEditor_DESELECT_ALL, SWT.PUSH);
		GridDataFactory.fillDefaults().applyTo(deselectAll);
		
		selectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectAll();
			}
		});
		
		deselectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deselectAll();
			}
		});
	}
	
	private void selectAll() {
		// Checks nodes at every level, not only the top-level types.
		fTreeViewer.setCheckedElements(fRoot.getAllChildren().toArray());
		setDirty();
	}
	
	private void deselectAll() {
		fTreeViewer.setCheckedElements(new Object[0]);
		setDirty();
	}

	@Override
	public boolean saveState(IMemento memento) {
		IMemento checks = memento.createChild(CHECKS);
		saveState(checks, fTreeViewer.getTree().getItems());
		
		IMemento options = memento.createChild(OPTIONS);
		options.putBoolean(ALLOW_ACTIONS, fAllowActionsCheckBox.getSelection());
		options.putBoolean(DO_NOT_ALLOW_PARENT_LINK, fDoNotAllowParentLinkCheckBox.getSelection());
		options.putBoolean(DO_NOT_ALLOW_CHILD_LINK, fDoNotAllowChildLinkCheckBox.getSelection());
		
		return true;
	}

	/**
	 * Walks the items top-down. A checked, non-grayed item is recorded and its subtree is not
	 * visited, so only the highest fully checked node of a branch is written; grayed or unchecked
	 * items are searched further. Example: checking all of a type writes one entry with only TYPE,
	 * while checking just one of its state/resolution nodes writes TYPE, STATE and RESOLUTION.
	 */
	private void saveState(IMemento checks, TreeItem[] items) {
		for (TreeItem item : items) {
			TreeElement element = (TreeElement) item.getData();
			if (item.getChecked() && !item.getGrayed()) {
				IMemento rule = checks.createChild(CHECK);
				// Climbs to the root so the entry holds the identifiers of the node and all its
				// ancestors; the root wraps null and adds nothing.
				while (element != null) {
					addToMemento(rule, element);
					element = element.getParent();
				}
			} else {
				saveState(checks, item.getItems());
			}
		}
	}

	/**
	 * Picks the key from the wrapped element's class, so each level of the path lands under its
	 * own key; any other object adds nothing.
	 */
	private void addToMemento(IMemento memento, TreeElement element) {
		Object realElement = element.getElement();
		if (realElement instanceof Type) {
			memento.putString(TYPE, ((Type) realElement).getIdentifier());
		} else if (realElement instanceof WFState) {
			memento.putString(STATE, ((WFState) realElement).getIdentifier());
		} else if (realElement instanceof WFResolution) {
			memento.putString(RESOLUTION, ((WFResolution) realElement).getIdentifier());
		}
	}

	@Override
	public void restoreState(IMemento memento) {
		fStateToRestore = memento;
	}

	private void restore(IMemento memento) {
		IMemento checks = memento.getChild(CHECKS);
		if (checks != null)
			restoreTree(checks);
		IMemento options = memento.getChild(OPTIONS);
		// A missing OPTIONS child or an absent key leaves the box unchecked, since
		// Boolean.TRUE.equals treats a null result as false.
		boolean checked = options != null && Boolean.TRUE.equals(options.getBoolean(ALLOW_ACTIONS));
		fAllowActionsCheckBox.setSelection(checked);
		checked = options != null && Boolean.TRUE.equals(options.getBoolean(DO_NOT_ALLOW_PARENT_LINK));
		fDoNotAllowParentLinkCheckBox.setSelection(checked);
		checked = options != null && Boolean.TRUE.equals(options.getBoolean(DO_NOT_ALLOW_CHILD_LINK));
		fDoNotAllowChildLinkCheckBox.setSelection(checked);
	}

	/**
	 * Entries whose identifiers match no node, such as a state no longer in the workflow, are
	 * dropped without error. setCheckedElements replaces all previous checks, then the first match
	 * is revealed and DefaultCheckStateBehavior.checkTree is run on the tree.
	 */
	private void restoreTree(IMemento memento) {
		List<TreeElement> checkedElements = new ArrayList<TreeElement>();
		for (IMemento check : memento.getChildren(CHECK)) {
			String type = check.getString(TYPE);
			String state = check.getString(STATE);
			String resolution = check.getString(RESOLUTION);
			TreeElement element = findElement(type, state, resolution);
			if (element != null)
				checkedElements.add(element);
		}
		fTreeViewer.setCheckedElements(checkedElements.toArray());
		if (checkedElements.size() > 0) {
			fTreeViewer.reveal(checkedElements.get(0));
			DefaultCheckStateBehavior.checkTree(fTreeViewer.getTree());
		}
	}

	/**
	 * Descends by identifier: type under the root, state under that type, resolution under that
	 * state. A null state returns the type node and a null resolution the state node; an unknown
	 * type makes each later find return null.
	 */
	private TreeElement findElement(String type, String state, String resolution) {
		TreeElement typeElement = find(fRoot, type);
		if (state == null)
			return typeElement;
		TreeElement stateElement = find(typeElement, state);
		if (resolution == null)
			return stateElement;
		return find(stateElement, resolution);
	}

	/**
	 * Compares identifiers of direct children only; a null root, passed on from a failed earlier
	 * lookup, yields null.
	 */
	private TreeElement find(TreeElement root, String id) {
		if (root != null) {
			for (TreeElement element : root.getChildren()) {
				ModeledElement modeledElement = ((ModeledElement)element.getElement());
				if (modeledElement.getIdentifier().equals(id))
					return element;
			}
			return null;
		}
		return null;
	}

	/**
	 * Builds root, type, state and resolution levels. Every type of a category gets the same state
	 * list from the category's workflow, and under each state the resolutions of all actions that
	 * target it, with duplicates removed.
	 */
	private TreeElement buildTree() {
		TreeElement root = new TreeElement(null, null);
		for (TypeCategory typeCategory : getTypeCategories()) {
			List<WFState> states = getStates(typeCategory);
			for (Type type : typeCategory.getTypes()) {
				TreeElement typeElement = root.addChild(type);
				for (WFState state : states) {
					TreeElement stateElement = typeElement.addChild(state);
					for (WFResolution resolution : getResolutions(typeCategory, state)) {
						// Example: two actions into a Resolved state that both offer a Fixed
						// resolution would otherwise add Fixed twice under that state.
						if(!stateElement.contains(resolution)){
							stateElement.addChild(resolution);
						}
					}
				}
			}
		}
		return root;
	}

	/**
	 * A category with no binding, or bound to a workflow id that is not found, gets no states, so
	 * its types appear as leaf nodes.
	 */
	private List<WFState> getStates(TypeCategory typeCategory) {
		String workflowId = getWorkflowId(typeCategory);
		WFWorkflow workflow = getWorkflow(workflowId);
		return workflow != null ? workflow.getStates() : Collections.<WFState>emptyList();
	}

	/**
	 * Gathers the resolutions of every action whose target is this state; a state that no action
	 * leads into yields an empty list.
	 */
	private List<WFResolution> getResolutions(TypeCategory typeCategory, WFState state) {
		List<WFResolution> resolutions = new ArrayList<WFResolution>();
		List<WFAction> actions = getStateActionMap(typeCategory).get(state.getIdentifier());
		if (actions == null) {
			return resolutions;
		}
		for (WFAction action : actions) {
			resolutions.addAll(action.getResolutions());
		}
		return resolutions;
	}
	
	/**
	 * Groups the actions of the category's workflow by target state identifier; for example, two
	 * actions that both end in a Resolved state give one entry Resolved mapped to both actions.
	 */
	private Map<String, List<WFAction>> getStateActionMap(TypeCategory typeCategory) {
		Map<String, List<WFAction>> map = fStateActionMaps.get(typeCategory.getIdentifier());
		if (map == null) {
			map = new HashMap<String, List<WFAction>>();
			for (WFAction action : getWorkflow(getWorkflowId(typeCategory)).getActions()) {
				WFState state = action.getTargetState();
				List<WFAction> actions = map.get(state.getIdentifier());
				if (actions == null) {
					actions = new ArrayList<WFAction>(2);
					map.put(state.getIdentifier(), actions);
				}
				actions.add(action);
			}
		}
		return map;
	}

	private WFWorkflow getWorkflow(String workflowId) {
		for (WFWorkflow workflow : getWorkflows()) {
			if (workflow.getId().equals(workflowId))
				return workflow;
		}
		return null;
	}

	/**
	 * Returns the workflow id of the first binding for this category, or null when there is none;
	 * getWorkflow then matches nothing for null.
	 */
	private String getWorkflowId(TypeCategory typeCategory) {
		for (WorkflowBinding binding : getWorkflowBindings()) {
			if (binding.getCategoryId().equals(typeCategory.getIdentifier()))
				return binding.getWorkflowId();
		}
		return null;
	}

	/**
	 * The configuration data are read once and kept; when the site has none, an empty list is
	 * stored so later calls do not look again.
	 */
	private List<WFWorkflow> getWorkflows() {
		if (fWorkflows == null) {
			ModelElement workflowElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflow"); //$NON-NLS-1$
			if (workflowElement != null) {
				fWorkflows = WorkflowManager.readWorkflows(workflowElement);
			} else {
				fWorkflows = Collections.emptyList();
			}
		}
		return fWorkflows;
	}
	
	/**
	 * Same lazy read as getWorkflows, for the workflow bindings that getWorkflowId searches.
	 */
	private List<WorkflowBinding> getWorkflowBindings() {
		if (fBindings == null) {
			ModelElement bindingElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflowBinding"); //$NON-NLS-1$
			if (bindingElement != null) {
				fBindings = WorkflowBindingManager.readWorkflowBindings(bindingElement);
			} else {
				fBindings = Collections.emptyList();
			}
		}
		return fBindings;
	}
	
	/**
	 * Same lazy read, for the type categories that buildTree walks.
	 */
	private List<TypeCategory> getTypeCategories() {
		if (fTypeCategories == null) {
			ModelElement workItemTypes = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
			if (workItemTypes != null) {
				fTypeCategories = TypeManager.readTypeCategories(workItemTypes);
			} else {
				fTypeCategories = Collections.emptyList();
			}
		}
		return fTypeCategories;
	}
	
	@Override
	public void dispose() {
		// Setting the field to null makes a second dispose call do nothing.
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
	}
}
