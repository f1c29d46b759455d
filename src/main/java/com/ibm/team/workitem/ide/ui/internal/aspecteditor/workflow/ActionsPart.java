/*
 * Edits the actions of a work item workflow and, for the one action selected, which resolutions it
 * allows, in what order, and which state group each allowed resolution is assigned to. setInput
 * makes a WFWorkflow the input of an actions table and a checkbox resolutions table, and registers
 * a change listener whose refreshes are posted to the UI thread. Selecting an action drives the
 * resolutions table: its row order, check marks, group column, reorder support and buttons all
 * read getSelectedAction. Actions are added, edited and removed through AddEditActionDialog, and
 * resolution assignments through EditResolutionAssignmentDialog, which reads the static GROUPS
 * list. Every model change is reported to the shared dirty tracker, and createContent must run
 * before setInput because setInput uses the viewers and reorder support that createContent builds.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.icu.text.Collator;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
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
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFResolution;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFState;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowEditorPart.SimpleContentProvider;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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

/**
 * Implements AddEditRemoveUi so that the shared button bar and context menu built in createButtons
 * call back into addEvent, editEvent and removeEvent for the actions table.
 */
public class ActionsPart extends WITeamFormPart implements AddEditRemoveUi {

    /**
     * Workflow currently shown, or null after setInput received anything else; updateEnablement
     * disables both tables while it is null.
     */
    private WFWorkflow fWorkflow;
    private TableViewer fActionViewer;
    private CheckboxTableViewer fResolutionsViewer;
    /**
     * Moves resolutions within the selected action's resolution list by buttons or drag and drop;
     * it is retargeted whenever the input or the action selection changes, and may be given null
     * when no action is selected.
     */
    private TableViewerReorderingSupport fResolutionsUserReorder;
    
    /**
     * Column indices of the actions table; they must match the order in which createActionViewer
     * creates its columns: name, target state, description.
     */
    private static final int ACT_COL_NAME = 0;
    private static final int ACT_COL_STATE = 1;
    private static final int ACT_COL_DESC = 2;

    /**
     * Column indices of the resolutions table, matching the order in which createResolutionsViewer
     * creates its two columns.
     */
    private static final int RES_COL_NAME = 0;
    private static final int RES_COL_GROUP = 1;

	private static final String NAME_LABEL = Messages.ActionsPart_NAME_LABEL;
    private static final String DESC_LABEL = Messages.ActionsPart_DESCRIPTION_LABEL;
	private static final String STATE_LABEL = Messages.ActionsPart_STATE_LABEL;
	private static final String RESOLUTION_LABEL = Messages.ActionsPart_RESOLUTION_LABEL;
    private static final String GROUP_LABEL = Messages.ActionsPart_GROUP_LABEL;

    /**
     * Maps each actions-table column label to its column index; the static block below fills it.
     */
    private static final Map<String, Integer> ACT_PROP_COL = new HashMap<>();
    
    /**
     * Shared by every instance and by EditResolutionAssignmentDialog; setInput replaces it with
     * the current workflow's state groups, or null when the input is not a workflow, and
     * handleEditActionResolution sets it to its own workflow's groups before opening the dialog.
     */
    static List<WFStateGroup> GROUPS;

    /**
     * Turns model events into table refreshes. The work is posted with asyncExec so it runs on the
     * UI thread whichever thread fired the event. Each branch first checks that its viewer exists
     * and is not disposed, because an event can arrive before createContent or after the part is
     * closed. Only the first matching branch runs, so an event that affects several properties is
     * handled as the earliest one in this chain.
     */
    private WFChangeListener fWFChangedListener = new WFChangeListener() {
		public void wfChanged(final WFChangeEvent event) {
		    Display.getDefault().asyncExec(new Runnable(){
		        
		        public void run() {
		            // Resolutions changed: update the resolutions list.
		            if ( event.affects("resolutions") && fResolutionsViewer != null &&
		                    !fResolutionsViewer.getControl().isDisposed()) {
		                fResolutionsViewer.refresh();
		            }
		            // States changed: update the actions list.
		            else if ( event.affects("states") && fActionViewer != null &&
		                    !fActionViewer.getControl().isDisposed()) {
		                fActionViewer.refresh();
		            }
		            // Actions changed: update the action list, select the changed action
		            // and refresh the resolutions list.
		            else if ( event.affects("actions") && fActionViewer != null &&
		                    !fActionViewer.getControl().isDisposed()) {
		                fActionViewer.refresh();
		                // When the event carries the changed action, it is selected and revealed,
		                // which also fires the selection listener that re-fills the resolutions
		                // table for it.
		                if (event.getData() instanceof WFAction) {
		                    fActionViewer.setSelection(new StructuredSelection(event.getData()), true);
		                    fActionViewer.getTable().setFocus();
		                }
		                // The resolutions table depends on the selected action for its row order,
		                // checks and group column, so it is refreshed after any action change.
		                fResolutionsViewer.refresh();
		            }
		            // The workflow changed: update the list the changed element belongs to.
                    else if ( (event.affects("workflow")) && fActionViewer != null &&
                            !fActionViewer.getControl().isDisposed()) {
                        if (event.getData() instanceof WFAction){
                            fActionViewer.refresh();
                            fActionViewer.setSelection(new StructuredSelection(event.getData()), true);
                            fActionViewer.getTable().setFocus();
                            // A new or changed row can change the table's preferred size, so the
                            // editor is asked to lay out its parts again.
                            fReflowableContainer.needReflow();
                        } else if (event.getData() instanceof WFResolution){
                            // Update the list of resolutions.
                            fResolutionsViewer.refresh();
                            fReflowableContainer.needReflow();
                        }
                    }
		            // A workflow state group changed. Update the resolutions list.
		            else if ( (event.affects("stategroup")) && fResolutionsViewer != null &&
		                    !fResolutionsViewer.getControl().isDisposed() &&
		                     event.getData()instanceof WFStateGroup) {
		                fResolutionsViewer.refresh();
		            }
		        }
			});
		}
	};

	static {
        ACT_PROP_COL.put(NAME_LABEL, ACT_COL_NAME);
        ACT_PROP_COL.put(DESC_LABEL, ACT_COL_DESC);
        ACT_PROP_COL.put(STATE_LABEL, ACT_COL_STATE);
	}
	
	/**
	 * Owns the images loaded for action, state, resolution and group icons in both tables and in
	 * the dialogs opened here; dispose releases them all at once.
	 */
	private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	private IPrefixProvider fPrefixProvider;
    private IDirtyStateTracker fTracker;
    private WorkflowAspectEditor fReflowableContainer;
    /**
     * Other form parts of the same aspect editor, passed on to the icon selection dialogs; it
     * starts empty until setTeamFormPartsInSameAspectEditor replaces it.
     */
    private List<WITeamFormPart> fTeamFormPartsInSameAspectEditor; 

    /**
     * The tracker is told about every modification made here; the reflowable editor both re-lays
     * out the form and supplies all workflows that getIconUsage scans.
     */
    ActionsPart(IPrefixProvider prefixProvider, IDirtyStateTracker tracker, WorkflowAspectEditor reflowable){
		fPrefixProvider = prefixProvider;
        fTracker = tracker;
        fReflowableContainer = reflowable;
        fTeamFormPartsInSameAspectEditor = new ArrayList<WITeamFormPart>();
	}
    /**
     * Every model change made by this part, including reorders, goes through here so the editor
     * can be saved.
     */
    private void setDirty() {
        fTracker.setDirty();
    }
    
    /**
     * Lets the editor give this part extra width so both tables can grow.
     */
    @Override
    public boolean stretchHorizontally() {
        return true;
    }
    
    /**
     * Lets the editor give this part extra height so both tables can grow.
     */
    @Override
    public boolean stretchVertically() {
        return true;
    }
	/**
	 * Lays out a four-column grid: a wrapping description spanning all columns, then the actions
	 * table, its add/edit/remove buttons and the resolutions table with its own buttons side by
	 * side. The actions viewer must be built first, since the buttons and the resolutions viewer
	 * register listeners on it.
	 */
	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout(4, false);
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);
		FormToolkit toolkit= getSite().getToolkit();
        Label lbl = toolkit.createLabel(parent, Messages.ActionsPart_DESCRIPTION_TEXT, SWT.WRAP);
        GridData lblData = new GridData();
        lblData.horizontalSpan = 4;
        // A width hint keeps the long description from widening the form; the text wraps at this
        // width instead.
        lblData.widthHint = 900;
        lbl.setLayoutData(lblData);
		createActionViewer(parent);
        createButtons(parent);
		createResolutionsViewer(parent);
		
		// Disables both tables until setInput supplies a workflow.
		updateEnablement();
	}
	
    private void createButtons(Composite parent) {
        AddEditRemoveButtonsAndContextMenu aerButtonsAndContext = new AddEditRemoveButtonsAndContextMenu(this);
        aerButtonsAndContext.createButtonsAndMenu(this, parent, fActionViewer);
    }
    
	/**
	 * Offers all states of the workflow as possible targets. Nothing changes when the dialog is
	 * cancelled or the trimmed name is empty; otherwise the action gets a fresh id from the
	 * workflow, the chosen target state, and is added to the workflow.
	 */
	public void addEvent() {
		WFAction act = null;

		AddEditActionDialog d = new AddEditActionDialog(
				Display.getCurrent().getActiveShell(),
				Messages.WorkflowEditorPart_ADD_ACTION, fWorkflow.getStates(),
			    fPrefixProvider, fResourceManager, fTeamFormPartsInSameAspectEditor);
		if (d.open() == IDialogConstants.OK_ID) {
			String name = d.getName();
            String description = d.getDescription();
            String iconUrl = d.getIconUrl();

			if (name != null && name.length() > 0) {
				act = new WFAction(fWorkflow, fWorkflow.generateActionId(), name, description, iconUrl);
				WFState target = d.getTargetState();
				act.setTargetState(target);
				fWorkflow.addAction(act);
				
	            setDirty();
	            
				// Shows the new row at once rather than waiting for the asynchronous refresh from
				// the change listener.
				fActionViewer.refresh();
			}
		}
	}

	/**
	 * Edits the first selected action. Passing the target state's name makes the dialog show the
	 * target as fixed text instead of a combo, so the target cannot be changed here. Each field is
	 * compared with the current value and only changed ones are written, so confirming without
	 * edits leaves the editor clean.
	 */
	public void editEvent() {
		WFAction act = (WFAction) ((IStructuredSelection) fActionViewer
				.getSelection()).getFirstElement();
		AddEditActionDialog d = new AddEditActionDialog(
				Display.getCurrent().getActiveShell(), Messages.ActionsPart_EDIT_ACTION, act
						.getName(), act.getDescription(), act.getIcon(), act.getTargetState().getName(), fPrefixProvider,
						fResourceManager, fTeamFormPartsInSameAspectEditor);
		if (d.open() == IDialogConstants.OK_ID) {
			String name = d.getName();
            String description = d.getDescription();
            String iconUrl = d.getIconUrl();

            if (!name.equals(act.getName())){
			    act.setName(name);
	            setDirty();
			}
            // Compared with AspectEditorUtil.equals because the dialog can return null for the
            // description and the icon.
            if (!AspectEditorUtil.equals(description, act.getDescription())){
                act.setDescription(description);
                setDirty();
            }
            if (!AspectEditorUtil.equals(iconUrl, act.getIcon())){
                act.setIcon(iconUrl);
                setDirty();
            }
		}
	}

	/**
	 * Removes every selected action from the workflow, skipping any selected element that is not
	 * an action; each removal marks the editor dirty.
	 */
	public void removeEvent() {
		if (!(fActionViewer.getSelection() instanceof IStructuredSelection))
			return;

		IStructuredSelection sel = (IStructuredSelection) fActionViewer
				.getSelection();
		for (Object o : sel.toList()) {
			if (o instanceof WFAction) {
				fWorkflow.removeAction((WFAction) o);
				setDirty();
			}
		}
	}
	
   /**
    * Returns the first selected element when it is an action, otherwise null; with several actions
    * selected it still returns the first one.
    */
   private WFAction getSelectedAction() {
       if (fActionViewer.getSelection() instanceof IStructuredSelection &&
               ((IStructuredSelection)fActionViewer.getSelection()).getFirstElement() instanceof WFAction){
           return (WFAction)((IStructuredSelection)fActionViewer.getSelection()).getFirstElement();
       }
      return null;
   }
	
	/**
	 * Builds the checkbox table of resolutions for the selected action next to a column of Edit,
	 * Move up and Move down buttons, and wires it to the actions table's selection.
	 */
	private void createResolutionsViewer(Composite parent) {
		// create components
		FormToolkit toolkit = getSite().getToolkit();
		Composite comp = toolkit.createComposite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout g = new GridLayout(2, false);
		g.marginWidth = 0;
		comp.setLayout(g);
		Table t = new Table(comp, SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER);
		t.setHeaderVisible(true);
		t.setLinesVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Keeps room for at least six rows even when the form is small.
		data.minimumHeight = t.getItemHeight() * 6;
		t.setLayoutData(data);
		TableColumn c = new TableColumn(t, SWT.NONE);
		c.setWidth(120);
		c.setResizable(true);
		c.setText(RESOLUTION_LABEL);

		c = new TableColumn(t, SWT.NONE);
		c.setWidth(120);
		c.setResizable(true);
		c.setText(GROUP_LABEL);

		fResolutionsViewer = new CheckboxTableViewer(t);

		fResolutionsViewer.setColumnProperties(new String[] { NAME_LABEL,
				GROUP_LABEL });
		fResolutionsViewer.setLabelProvider(new SimpleTableLabelProvider(){
		    @Override
		    protected IProcessContainerWorkingCopy getProcessContainer() {
		       return fPrefixProvider.getProcessContainer();
		    }
		    @Override
		    protected ResourceManager getResourceManager() {
		        return fResourceManager;
		    }
		    // The name column shows the resolution's name; the group column shows a group name
		    // only when an action is selected and it assigns this resolution a group other than
		    // NONE_GROUP, and is blank otherwise.
		    @Override
		    public String getColumnText(Object element, int columnIndex) {
		        if (element instanceof WFResolution) {
                    WFResolution res = (WFResolution) element;
                    if (columnIndex == RES_COL_NAME) {
                        return res.getName();
                    }
                    else if (columnIndex == RES_COL_GROUP) {
                        WFAction action = getSelectedAction();
                        if (action != null){
                            WFStateGroup grp = action.getResolutionGroupAssignment(res);
                            if (grp != null && !grp.equals(WFStateGroup.NONE_GROUP)){
                                return grp.getName();
                            }
                            
                        }
                    }
                }
                return null;
		    }
		    @Override
		    public Image getColumnImage(Object element, int columnIndex) {
		        // Icons follow the same rules as the text: the resolution's own icon in the name
		        // column, and the assigned group's icon only when the group is real and its icon
		        // URI is neither null nor empty.
		        if (element instanceof WFResolution) {
                    WFResolution res = (WFResolution) element;
                    if (columnIndex == RES_COL_NAME) {
                        if (res.getIcon() != null){
                            return getImage(element, res.getIcon());
                        } 
                    }
                    else if (columnIndex == RES_COL_GROUP) {
                        WFAction action = getSelectedAction();
                        if (action != null){
                            WFStateGroup grp = action.getResolutionGroupAssignment(res);
                            if (grp != null && !grp.equals(WFStateGroup.NONE_GROUP)){
                                if  (grp.getIconURI() != null && !"".equals(grp.getIconURI())){
                                  return getImage(element, grp.getIconURI());
                                }
                            }
                        }
                    }
                }
                return null;
		    }
		});
		// Checking adds the resolution to the selected action. Unchecking removes it and also
		// clears its group assignment, so checking it again later starts without a group.
		fResolutionsViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				WFResolution resolution = (WFResolution) event.getElement();
				if (event.getChecked()) {
					getSelectedAction().addResolution(resolution);
                    setDirty();
				}
				else {
					getSelectedAction().removeResolution(resolution);
					getSelectedAction().setResolutionGroupAssignment(resolution, null);
                    setDirty();
				}
			}
		});

		// Puts the selected action's resolutions first, in the action's own order, followed by the
		// workflow's remaining ones in workflow order. For example, workflow [Fixed, Duplicate,
		// Invalid] with action list [Invalid, Fixed] gives [Invalid, Fixed, Duplicate]. This keeps
		// the rows that the move buttons reorder in the order the action stores them. With no
		// action selected, the workflow's own order is used.
		fResolutionsViewer.setContentProvider(new SimpleContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
			    if (inputElement instanceof WFWorkflow) {
			        WFAction action = getSelectedAction();
			        if (action != null){
		                List<WFResolution> resolutions = new ArrayList<WFResolution>(((WFWorkflow)inputElement).getResolutions());
		                List<WFResolution> elements = new ArrayList<WFResolution>(action.getResolutions());
		                resolutions.removeAll(elements);
		                elements.addAll(resolutions);
		                return elements.toArray();
			        }
			        else {
			            return ((WFWorkflow)inputElement).getResolutions().toArray();
			        }
			    }
				return new Object[0];
			}
		});
		// Double-clicking a resolution opens the same assignment dialog as the Edit button.
		fResolutionsViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				WFResolution res = (WFResolution) ((StructuredSelection) event.getSelection()).getFirstElement();
				handleEditActionResolution(res);
			}
		});

		// On a new action selection, updateEnablement enables the resolutions table only for a
		// single action; refresh recomputes the row order and group column; updateChecked must
		// follow refresh so the checks match the new action; finally the reorder support is
		// pointed at the new action.
		fActionViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEnablement();
				fResolutionsViewer.refresh();
				updateChecked();
                fResolutionsUserReorder.setReorderableList(getSelectedAction());
			}
		});

		Composite buttonBar = new Composite(comp, SWT.NONE);
		data = new GridData(SWT.LEFT, SWT.BEGINNING, false, false);
		buttonBar.setLayoutData(data);
		// fill in bar part
		GridLayout layout = new GridLayout();
		// Header height minus the composite's margin height lines the first button up with the
		// first row rather than with the header.
		layout.marginTop = fResolutionsViewer.getTable().getHeaderHeight() - g.marginHeight;
		buttonBar.setLayout(layout);
		final Button editButton = toolkit.createButton(buttonBar, Messages.StatesPart_EDIT, SWT.FLAT);
		GridData buttonGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		buttonGridData.minimumWidth = 50;
		// All three buttons start disabled and are enabled by updateResolutionsButtons once a
		// resolution is selected.
		editButton.setEnabled(false);
		editButton.setLayoutData(buttonGridData);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection select = (IStructuredSelection) fResolutionsViewer
						.getSelection();
				if (!select.isEmpty()) {
					WFResolution res = (WFResolution) select.getFirstElement();
					handleEditActionResolution(res);
				}
			}
		});
		final Button moveUpButton = toolkit.createButton(buttonBar, Messages.StatesPart_MOVE_UP, SWT.FLAT);
		moveUpButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		moveUpButton.setEnabled(false);
		final Button moveDownButton = toolkit.createButton(buttonBar, Messages.StatesPart_MOVE_DOWN, SWT.FLAT);
		moveDownButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		moveDownButton.setEnabled(false);
		
        // Reordering applies only while an action is selected; afterwards the buttons are
        // re-evaluated because the moved resolution's position changed.
        moveUpButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (fResolutionsViewer.getSelection() instanceof IStructuredSelection) {
                    WFAction action = getSelectedAction();
                    if (action != null)  {
                        fResolutionsUserReorder.moveSelectedItemsUp();
                        setDirty();
                        updateResolutionsButtons(editButton, moveUpButton, moveDownButton);
                    }
                }
            }
        });
        // Mirror of Move up, moving the selection one place later in the action's list.
        moveDownButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (fResolutionsViewer.getSelection() instanceof IStructuredSelection) {
                    WFAction action = getSelectedAction();
                    if (action != null)  {
                        fResolutionsUserReorder.moveSelectedItemsDown();
                        setDirty();
                        updateResolutionsButtons(editButton, moveUpButton, moveDownButton);
                    }
                }
            }
        });
        // Keeps Edit, Move up and Move down in step with the resolution selection.
        fResolutionsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateResolutionsButtons(editButton, moveUpButton, moveDownButton);
            }
        });
        
		Utils.updateColumnWidths(fResolutionsViewer.getTable(), new int[] { 1, -1 });
		
		// Created after the action selection listener that calls it is registered; that listener
		// only runs on later selection changes, by which time this field is set.
		fResolutionsUserReorder = new TableViewerReorderingSupport(fTracker, fResolutionsViewer);
		fResolutionsUserReorder.initializeDragAndDropSupport();
		
		// Gives screen readers a name for the resolutions table.
		fResolutionsViewer.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result = Messages.WorkflowAspectEditor_RESOLUTIONS;
                }
            }
         });
	}
	
    /**
     * Edit needs exactly one selected resolution. Move up needs that resolution to be after the
     * first place in the selected action's list, and Move down needs it before the last. A
     * resolution the action does not allow has index -1, so both move buttons stay off. For
     * example, with action list [Fixed, Invalid], selecting Fixed enables only Move down, Invalid
     * enables only Move up, and an unchecked Duplicate enables neither.
     */
    private void updateResolutionsButtons(final Button editButton, final Button moveUpButton, final Button moveDownButton) {
        if (fResolutionsViewer.getSelection() instanceof IStructuredSelection &&
                ((IStructuredSelection)fResolutionsViewer.getSelection()).size() == 1){
            editButton.setEnabled(true);
            WFResolution r = (WFResolution)((IStructuredSelection)fResolutionsViewer.getSelection()).getFirstElement();
            WFAction action = getSelectedAction();
            List<WFResolution> resolutions = action != null ? action.getResolutions() : Collections.<WFResolution> emptyList();
            int pos = resolutions.indexOf(r);
            moveUpButton.setEnabled(pos > 0);
            moveDownButton.setEnabled(pos >= 0 && pos < resolutions.size() -1);
        }
        else {
            editButton.setEnabled(false);
            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);
        }
    }
    
    /**
     * Checks exactly the selected action's resolutions when one action is selected; with none or
     * several selected, all checks are cleared.
     */
    private void updateChecked() {
		if (((IStructuredSelection) fActionViewer.getSelection()).size() == 1) {
		    fResolutionsViewer.setCheckedElements(getSelectedAction().getResolutions().toArray());
		}
		else {
		    fResolutionsViewer.setCheckedElements(new Object[0]);
		}
	}

    /**
     * Builds the sortable multi-selection table of actions with name, target state and description
     * columns; multi-selection lets removeEvent delete several actions at once.
     */
    private void createActionViewer(Composite parent) {
		// create components
		Composite comp = getSite().getToolkit().createComposite(parent, SWT.NONE); 
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout g = new GridLayout();
		g.marginWidth = 0;
		comp.setLayout(g);
		Table t = new Table(comp, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		t.setHeaderVisible(true);
		t.setLinesVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.minimumHeight = t.getItemHeight() * 6;
		t.setLayoutData(data);
		TableColumn c = new TableColumn(t, SWT.NONE);
		c.setWidth(150);
		c.setResizable(true);
		c.setText(NAME_LABEL);

		c = new TableColumn(t, SWT.NONE);
		c.setWidth(120);
		c.setResizable(true);
		c.setText(STATE_LABEL);

		c = new TableColumn(t, SWT.NONE);
		c.setWidth(150);
		c.setResizable(true);
		c.setText(DESC_LABEL);

		fActionViewer = new TableViewer(t);

		fActionViewer.setColumnProperties(new String[] { NAME_LABEL,
				STATE_LABEL, DESC_LABEL });
		fActionViewer.setLabelProvider(new SimpleTableLabelProvider() {
		    @Override
		    protected IProcessContainerWorkingCopy getProcessContainer() {
                return fPrefixProvider.getProcessContainer();
             }
		    @Override
		    protected ResourceManager getResourceManager() {
		       return fResourceManager;
		    }
		    
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof WFAction) {
					WFAction act = (WFAction) element;
					switch (columnIndex) {
					case ACT_COL_NAME:
						return act.getName();
                    case ACT_COL_DESC:
                        return act.getDescription();
					case ACT_COL_STATE:
						if (act.getTargetState() != null)
							return act.getTargetState().getName();
						else
							return null;
					}
				}
				return null;
			}

            // The name column shows the action's icon and the state column shows the target
            // state's icon; a missing action icon, target state or state icon leaves the cell
            // without an image.
            @Override
            public Image getColumnImage(Object element, int columnIndex) {
                if (element instanceof WFAction) {
                    WFAction act = (WFAction) element;
                    if (columnIndex == ACT_COL_NAME) {
                        if (act.getIcon() != null){
                            return getImage(element, act.getIcon());
                        }
                    }
                    else if (columnIndex == ACT_COL_STATE){
                        if (act.getTargetState() != null && act.getTargetState().getIcon() != null){
                            return getImage(element, act.getTargetState().getIcon());
                        }
                    }
                }
                return null;
            }

		});

		fActionViewer.setContentProvider(new SimpleContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof WFWorkflow)
					return ((WFWorkflow) inputElement).getActions().toArray();
				return null;
			}
		});
		// Sorts actions by name with a locale-aware collator; strength 1 is secondary, which
		// ignores case but still tells accented letters apart, so "close" and "Close" compare
		// equal.
		final Collator coll = Collator.getInstance();
		coll.setStrength(1);
		fActionViewer.setSorter(new ViewerSorter(){
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// Elements that are not both actions fall back to the default label-based
				// ordering.
				if (e1 instanceof WFAction && e2 instanceof WFAction)
				  return coll.compare(((WFAction)e1).getName(), ((WFAction)e2).getName());					
				else
				  return super.compare(viewer, e1, e2);
			}
		});
		Utils.updateColumnWidths(fActionViewer.getTable(), new int[] { -1, -1, 1 });
		
		// Gives screen readers a name for the actions table.
		fActionViewer.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result = Messages.WorkflowAspectEditor_ACTIONS;
                }
             }
         });

	}

	/**
	 * Returns early when the viewers are not yet built or already disposed. The actions table is
	 * enabled whenever a workflow is loaded; the resolutions table only when exactly one action is
	 * selected, because checks and groups belong to a single action.
	 */
	private void updateEnablement() {
		if (fActionViewer == null || fActionViewer.getControl().isDisposed())
			return;
		fActionViewer.getControl().setEnabled(fWorkflow != null);
		fResolutionsViewer
				.getControl()
				.setEnabled(
						fWorkflow != null
								&& ((IStructuredSelection) fActionViewer
										.getSelection()).size() == 1);
	}

	/**
	 * Scans every action of every workflow the editor holds and reports each action whose icon,
	 * after its first colon, equals iconPath. For example, an icon "p:/icons/a.gif" matches
	 * iconPath "/icons/a.gif", while an icon without a colon never matches. Each hit becomes a
	 * message naming the action and its workflow; the list is empty when nothing uses the icon.
	 */
	public List<String> getIconUsage(String iconPath) {
		List<WFWorkflow> workflows = fReflowableContainer.getAllCategories();
        Iterator<WFWorkflow> it = workflows.iterator();
        List<String> statesUsingIcon = new ArrayList<String>();
        while (it.hasNext()){
        	WFWorkflow currentWorkflow = it.next();
            Iterator<WFAction> wIt = currentWorkflow.getActions().iterator();
            while (wIt.hasNext()){
                WFAction currentAction = wIt.next();
                String icon = currentAction.getIcon();
                if (icon != null){
                    int colon = currentAction.getIcon().indexOf(':');
                    if (colon != -1){ 
                        if (iconPath.equals(icon.substring(colon+1))){
                            statesUsingIcon.add(NLS.bind(Messages.ActionsPart_ACTION_WORKFLOW, currentAction.getName(), new Object[]{currentWorkflow.getName()}));
                        }
                    }
                }
            }
        }        
        return statesUsingIcon;
    }

    /**
     * Moves the change listener from the old workflow to the new one, so a workflow no longer
     * shown cannot refresh these tables. It also publishes the new workflow's state groups in
     * GROUPS for the assignment dialog, and any non-workflow input clears the workflow, GROUPS and
     * both viewers. After the viewers reload, the reorder support is pointed at whatever action is
     * still selected.
     */
    public void setInput(Object input) {
        if (fWorkflow != null) {
            fWorkflow.removeWFChangeListener(fWFChangedListener);
        }
        if (input instanceof WFWorkflow) {
            fWorkflow = (WFWorkflow) input;
            fWorkflow.addWFChangeListener(fWFChangedListener);
            GROUPS = fWorkflow.getStateGroups();
            fActionViewer.setInput(fWorkflow);
            fResolutionsViewer.setInput(fWorkflow);
        }
        else {
            fWorkflow = null;
            GROUPS = null;
            fActionViewer.setInput(null);
            fResolutionsViewer.setInput(null);
        }
        fResolutionsUserReorder.setReorderableList(getSelectedAction());
		updateEnablement();
	}
    
    /**
     * Releases every image loaded through the local resource manager before the superclass
     * disposes; nulling the field makes a second call skip this step.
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
     * Replaces the list of sibling parts passed to dialogs opened after this call.
     */
    public void setTeamFormPartsInSameAspectEditor(List<WITeamFormPart> teamFormPartsInSameAspectEditor) {
        fTeamFormPartsInSameAspectEditor = teamFormPartsInSameAspectEditor;
    }

    /**
     * Does nothing when no action is selected. GROUPS is reloaded from this part's workflow just
     * before opening, because another instance may have changed the static field. The dialog
     * starts from the current check mark and group. If the allowed flag changed, the resolution is
     * added with the chosen group or removed, and the checks are redrawn; otherwise only a changed
     * group is stored. Each change marks the editor dirty.
     */
    private void handleEditActionResolution(WFResolution res) {
        WFAction action = getSelectedAction();
        if (action != null) {
            GROUPS = fWorkflow.getStateGroups();
            EditResolutionAssignmentDialog d = new EditResolutionAssignmentDialog(
                    Display.getCurrent().getActiveShell(), Messages.ActionsPart_EDIT_RESOLUTION_ASSIGNMENT,
                    res.getName(), fResolutionsViewer.getChecked(res), action.getResolutionGroupAssignment(res),
                    fPrefixProvider, fResourceManager, fTeamFormPartsInSameAspectEditor);
            if (d.open() != IDialogConstants.OK_ID) {
                return;
            }
            if (d.getIsChecked() != action.getResolutions().contains(res)) {
                if (d.getIsChecked()) {
                    action.addResolution(res, d.getGroup());
                    action.setResolutionGroupAssignment(res, d.getGroup());
                } else {
                    action.removeResolution(res);
                }
                updateChecked();
                setDirty();
            } else if (d.getGroup() != action.getResolutionGroupAssignment(res)) {
                action.setResolutionGroupAssignment(res, d.getGroup());
                setDirty();
            }
        }
    }
    
    /**
     * Dialog for an action's name, description, icon and target state. The first constructor, used
     * for adding, offers a combo of states and requires a target; the second, used for editing,
     * shows the existing target as plain text and does not check it. An empty name and a missing
     * target are errors, while a missing icon is only a warning.
     */
    static class AddEditActionDialog extends ProcessAttachmentIconSelectionDialog {

        /**
         * Text entry placed first in the state combo; choosing it sets the target state to null.
         */
        static final String STATE_NONE = Messages.ActionsPart_NONE;

        Text fNameField;
        Text fDescriptionField;
        String fDescription;
        String fName;

        /**
         * Name of an existing target state; null selects add mode, in which createUpperDialogPart
         * builds the state combo instead of a label.
         */
        private String fTarget;
        private String fId;

        /**
         * A copy of the given states, or an empty list for null, in which case the combo offers
         * only the none entry.
         */
        private List<WFState> fAllStates;

        WFState fTargetState;
        IPrefixProvider fPrefixProvider;
        ResourceManager fResourceManager;
        protected AddEditActionDialog(Shell parentShell, String title, List<WFState> states, IPrefixProvider prefixProvider,
                ResourceManager resourceManager, List<WITeamFormPart> teamFormPartsInSameAspectEditor) {
            super(parentShell, title, null, prefixProvider, resourceManager, teamFormPartsInSameAspectEditor);
            fPrefixProvider = prefixProvider;
            fResourceManager = resourceManager;
            if (states != null) {
                fAllStates = new ArrayList<WFState>(states);
            } else {
                fAllStates = new ArrayList<WFState>();
            }
            setValidator(new IDialogValidator()
            {
                public IStatus isValid()
                {
                    // fName is checked first; when it is blank and the name field still exists,
                    // the field's current text decides, so a name typed but not yet copied into
                    // fName still counts.
                    if (((fName == null) || "".equals(fName.trim())) && fNameField != null && !fNameField.isDisposed()) //$NON-NLS-1$
                    {
                        String n = fNameField.getText();
                        if (n.trim().equals(""))
                            return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.ActionsPart_EMPTY_NAME);
                    }
                    if (fTargetState == null) {
                        return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.ActionsPart_NO_TARGET_STATE);
                    }
                    
                    if (getIconUrl() == null) {
                        return new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", Messages.ActionsPart_NO_ICON);
                    }
                    return Status.OK_STATUS;
                }
            });
        }

        protected AddEditActionDialog(Shell parentShell, String title, String name,
                String description, String iconUrl, String target, IPrefixProvider prefixProvider, ResourceManager resourceManager,
                List<WITeamFormPart> teamFormPartsInSameAspectEditor) {
            super(parentShell, title, iconUrl, prefixProvider, resourceManager, teamFormPartsInSameAspectEditor);
            fName = name;
            fDescription = description;
            fTarget = target;
            setValidator(new IDialogValidator()
            {
                public IStatus isValid()
                {
                    // Same name check as in add mode; there is no target check here because the
                    // target is fixed text in edit mode.
                    if (((fName == null) || "".equals(fName.trim())) && fNameField != null && !fNameField.isDisposed()) //$NON-NLS-1$
                    {
                        String n = fNameField.getText();
                        if (n.trim().equals(""))
                            return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.ActionsPart_EMPTY_NAME);
                    }
                    if (getIconUrl() == null) {
                        return new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", Messages.ActionsPart_NO_ICON);
                    }
                    return Status.OK_STATUS;
                }
            });
        }
        
        /**
         * Copies the field text before the superclass closes the dialog and disposes its widgets,
         * since getName reads fName afterwards.
         */
        @Override
        protected void okPressed() {
            fName = fNameField.getText();
            super.okPressed();
        }
        
        /**
         * Re-runs validation so the missing-icon warning appears or clears as soon as the icon
         * changes.
         */
        @Override
        protected void iconChanged(){
            validate();
        }

        /**
         * Trimmed, so leading and trailing spaces never reach the model.
         */
        public String getName() {
            return fName.trim();
        }

        /**
         * Trimmed like the name; null when no description was given and the field was never
         * edited.
         */
        public String getDescription() {
            if (fDescription != null) {
                return fDescription.trim();

            }
            return fDescription;
        }
        
        public WFState getTargetState() {
            return fTargetState;
        }

        public String getId() {
            return fId;
        }

        /**
         * Builds label and field pairs for name, description and target state. The modify
         * listeners copy each text into a field as it changes, because the getters are called
         * after the widgets are gone.
         */
        @Override
        protected void createUpperDialogPart(Composite parent) {
            Label l;
            l = new Label(parent, SWT.NONE);
            l.setText(Messages.ActionsPart_NAME);
            l.setLayoutData(new GridData());
            fNameField = new Text(parent, SWT.BORDER);
            if (fName != null)
                fNameField.setText(fName);
            fNameField.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
            fNameField.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    fName = fNameField.getText();
                    validate();
                }
            });

            l = new Label(parent, SWT.NONE);
            l.setText(Messages.ActionsPart_DESCRIPTION);
            l.setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, false));
            fDescriptionField = new Text(parent, SWT.BORDER | SWT.WRAP);
            if (fDescription != null) {
                fDescriptionField.setText(fDescription);
            }
            GridData data = new GridData(GridData.FILL, GridData.FILL, true, false);
            // The GC only supplies the label's font metrics to size the description field to two
            // lines of text; it is disposed at once because it holds a native resource.
            GC gc = new GC(l);
            data.heightHint = Dialog.convertHeightInCharsToPixels(gc.getFontMetrics(), 2);
            gc.dispose();
            fDescriptionField.setLayoutData(data);
            fDescriptionField.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    fDescription = fDescriptionField.getText();
                }
            });

            // Add mode lets the user pick the target from a combo; edit mode shows the existing
            // target's name as a plain label.
            if (fTarget == null) {
            	createStateCombo(parent);
            } else {
                l = new Label(parent, SWT.NONE);
                l.setText(Messages.ActionsPart_STATE);
                l.setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, false));
                l = new Label(parent, SWT.NONE);
                l.setText(fTarget);
                l.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
            }
        }

		/**
		 * Builds a read-only combo whose first entry is STATE_NONE followed by all states in their
		 * given order; every selection change updates fTargetState and re-validates, so choosing
		 * the none entry brings back the missing-target error.
		 */
		private void createStateCombo(Composite parent) {
			Label l;
			l = new Label(parent, SWT.NONE);
			l.setText(Messages.ActionsPart_STATE);
			l.setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, false));

			final DecoratedCombo combo = new DecoratedCombo(parent, SWT.READ_ONLY, 1);
			combo.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					Object value = combo.getValue();
					if (STATE_NONE.equals(value)) {
						fTargetState = null;
					} else {
						fTargetState = (WFState) value;
					}
					validate();
				}
			});
			// Starts on the none entry, so a new action has no target until the user picks one.
			combo.setValue(STATE_NONE);
			combo.setLabelProvider(new LabelProvider() {
			    @Override
			    public String getText(Object element) {
			        if (element instanceof String)
			            return (String) element;
			        return ((WFState) element).getName();
			    }
			    @Override
			    public Image getImage(Object element) {
			        if (element instanceof WFState) {
			            WFState state = (WFState) element;
			            if (state.getIcon() != null){
			                return getImage(element, state.getIcon());
			            }
			        }
			        // Text entries and states without their own icon get the empty icon.
			        return JazzResources.getImage(fResourceManager, ImagePool.EMPTY_ICON, null);
			    }
			    // Passes a callback that fires a label-provider change for the element, so the
			    // combo can redraw that entry when the callback runs.
			    private Image getImage(final Object element, String iconPath) {
			       return AspectEditorUtil.getImage(fPrefixProvider.getProcessContainer(), iconPath, fResourceManager, new Runnable(){
			          public void run() {
			             fireChanged(element);
			          }});
			    }

                final void fireChanged(Object element) {
                    fireLabelProviderChanged(new LabelProviderChangedEvent(this, element));
                }
			});
			// One slot more than the number of states for the leading none entry; for example,
			// three states give four entries with STATE_NONE at index 0.
			Object[] valueSet = new Object[fAllStates.size() + 1];
			valueSet[0] = STATE_NONE;
			int i = 1;
        	for (WFState s : fAllStates){
        		valueSet[i] = s;
        		i++;
        	}
			combo.setValueSet(valueSet);
		}
    }
    /**
     * Asks whether the selected action allows one resolution and which state group it belongs to.
     * The group choices come from the static GROUPS list, so GROUPS must be set before open. It
     * has no icon section, and its validator always returns OK.
     */
    static class EditResolutionAssignmentDialog extends ProcessAttachmentIconSelectionDialog {

        private String fName;
        boolean fIsChecked;
        Combo fGroupCombo;

        protected WFStateGroup fGroup;

        protected EditResolutionAssignmentDialog(Shell parentShell, String title, String name,
                boolean isChecked, WFStateGroup group, IPrefixProvider prefixProvider, ResourceManager resourceManager,
                List<WITeamFormPart> teamFormPartsInSameAspectEditor) {
            super(parentShell, title, null, prefixProvider, resourceManager, teamFormPartsInSameAspectEditor);
            fName = name;
            fGroup = group;
            fIsChecked = isChecked;
            setValidator(new IDialogValidator() {
                public IStatus isValid() {
                    return Status.OK_STATUS;
                }
            });
        }

        @Override
        protected void okPressed() {
            super.okPressed();
        }
        
        /**
         * Left empty so that this dialog shows no icon selection.
         */
        @Override
        protected void createIconDialogPart(Composite parent) {
        }
                

        public boolean getIsChecked() {
            return fIsChecked;
        }

        public WFStateGroup getGroup() {
            return fGroup;
        }


        @Override
        protected void createUpperDialogPart(Composite parent) {
            Label l;

            l = new Label(parent, SWT.NONE);
            l.setText(Messages.ResolutionsPart_NAME);
            l.setLayoutData(new GridData());

            l = new Label(parent, SWT.NONE);
            if (fName != null)
                l.setText(fName);
            l.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

            l = new Label(parent, SWT.NONE);
            l.setText(Messages.ActionsPart_ALLOW_RESOLUTION);
            l.setLayoutData(new GridData());
            final Button b = new Button(parent, SWT.CHECK);
            b.setLayoutData(new GridData());
            b.getAccessible().addAccessibleListener(new AccessibleAdapter() {
                public void getName(AccessibleEvent e) {
                    e.result = Messages.ActionsPart_ALLOW_RESOLUTION;
                }
            });
            // Starts from the resolution's current check state in the table.
            b.setSelection(fIsChecked);
            b.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    // The group combo is usable only while the resolution is allowed.
                    fIsChecked = b.getSelection();
                    fGroupCombo.setEnabled(fIsChecked);
                }
                public void widgetDefaultSelected(SelectionEvent e) {
                    widgetSelected(e);
                }
            });

            l = new Label(parent, SWT.NONE);
            l.setText(Messages.ActionsPart_GROUP_LABEL);
            l.setLayoutData(new GridData());
            fGroupCombo = new Combo(parent, SWT.READ_ONLY);
            AspectEditorUtil.adaptCombo(fGroupCombo);
            fGroupCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
            // Combo item indices equal GROUPS indices because the items are added in GROUPS order
            // just below.
            fGroupCombo.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					int index = fGroupCombo.getSelectionIndex();
					fGroup = GROUPS.get(index);
					validate();
				}
            });
            for (WFStateGroup g: GROUPS){
                fGroupCombo.add(g.getName());
            }
            
            // set initial group
            int index = -1;
            if (fGroup!=null){
              	index = GROUPS.indexOf(fGroup);
            }
            if (index==-1){
               index = 0;
            }
            fGroupCombo.select(index);
            // A resolution that is not allowed opens with the group combo disabled.
            fGroupCombo.setEnabled(fIsChecked);
        }
    }
}
