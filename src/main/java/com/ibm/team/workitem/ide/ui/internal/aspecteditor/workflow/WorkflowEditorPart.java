/*
 * Edits one workflow's name, description, default start, resolve and reopen actions, and its
 * duplicate resolution in a single form part. setInput binds a WFWorkflow, fills every widget
 * through updateDetails and registers a change listener; updateDetails touches the widgets without
 * null checks, so createContent has to run before a workflow is passed in. Widget edits write
 * straight into the workflow and call the tracker's setDirty, while model changes come back
 * through the listener, which re-reads the model on the UI thread. Name edits also make the owning
 * editor refresh its labels, but only when the name field loses focus.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IPrefixProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.ActionsPart.AddEditActionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFAction;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFChangeEvent;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFChangeListener;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFResolution;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFState;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class WorkflowEditorPart extends TeamFormPart {

	/**
	 * Workflow being edited; null means there is no input, and every widget listener returns early
	 * in that case.
	 */
	private WFWorkflow fWorkflow;
	private Text fName;
	private Text fDescription;
	private DecoratedCombo fStartCombo;
	private DecoratedCombo fReopenCombo;
	private DecoratedCombo fResolveCombo;
	private DecoratedCombo fDuplicateResolutionCombo;
	private IDirtyStateTracker fTracker;
	private IPrefixProvider fPrefixProvider;
	/**
	 * Marker entry shown first in each action combo; selecting it clears that default action in
	 * the workflow.
	 */
	private final static String ACTION_NONE = Messages.WorkflowEditorPart_NONE;
	
	/**
	 * Model events may arrive off the UI thread, so the refresh is posted with asyncExec; by the
	 * time it runs the part may be closed, hence the disposal check before touching widgets.
	 */
	private WFChangeListener fWFChangedListener = new WFWorkflow.WFChangeListener(){
		public void wfChanged(final WFChangeEvent event) {
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					if(fStartCombo==null || fStartCombo.getCombo().isDisposed())
						return;
					// Action, state and default-action changes rebuild all widgets, while a
					// workflow event carrying only a WFResolution rebuilds just the duplicate
					// resolution combo.
					if(event.affects("actions") && (event.getData() instanceof WFAction)){ //$NON-NLS-1$
						updateDetails();
					} else if (event.affects("workflow") && ((event.getData() instanceof WFState) || (event.getData() instanceof WFAction))){ //$NON-NLS-1$
						updateDetails();
					} else if(event.affects("defaultactions")){ //$NON-NLS-1$
						updateDetails();
					} else if (event.affects("workflow") && (event.getData() instanceof WFResolution)) { //$NON-NLS-1$
						updateDuplicateResolutionCombo();
					}
				}
			});
		}			
	};
	/**
	 * Owns the images loaded for combo icons, so they are released together in dispose.
	 */
	private ResourceManager fResourceManager = new LocalResourceManager(
			JFaceResources.getResources());
	private WorkflowAspectEditor fNameUpdateable;
	/**
	 * Set on each real name change and cleared on focus loss, so the editor's labels refresh once
	 * per editing session rather than on every keystroke.
	 */
	private boolean fNameModified;
	
	WorkflowEditorPart(IPrefixProvider prefixProvider, IDirtyStateTracker tracker, WorkflowAspectEditor nameUpdateable) {
		super();
		fTracker = tracker;
		fPrefixProvider = prefixProvider;
		fNameUpdateable = nameUpdateable;
	}
	
	private void setDirty() {
		fTracker.setDirty();
	}
	
	public boolean stretchHorizontally() {
		return true;
	}
	
	public boolean stretchVertically() {
		return true;
	}
	
	public void createContent(final Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);
		FormToolkit toolkit = getSite().getToolkit();
		
		Composite info = toolkit.createComposite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth=0;
		info.setLayout(gl);
		info.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Label namelabel = toolkit.createLabel(info, Messages.WorkflowEditorPart_NAME, SWT.NONE);
		namelabel.setLayoutData(new GridData());
		fName = toolkit.createText(info, null, SWT.SINGLE | SWT.BORDER);
		fName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		fName.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// The null-name, empty-text case is what updateDetails produces for an unnamed
				// workflow, and returning here keeps that from marking the editor dirty.
				if(fWorkflow==null || (fWorkflow.getName()==null && fName.getText().equals("")))//$NON-NLS-1$
					return;
				// updateDetails also triggers this listener through setText; comparing with the
				// model first means only genuine user edits set the name and mark the editor
				// dirty.
				if(!fName.getText().equals(fWorkflow.getName())){
					fWorkflow.setName(fName.getText());
					fNameModified = true;
					setDirty();
				}
			}
		});
		
		// The editor's labels are refreshed only when the field is left, and only if the name
		// actually changed while it had focus.
		fName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (fNameModified) {
					fNameUpdateable.updateLabels();
					fNameModified = false;
				}
			}
		});

		Label l = toolkit.createLabel(info, Messages.WorkflowEditorPart_DESCRIPTION, SWT.NONE);
		l.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		fDescription = toolkit.createText(info, null, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		// A GC is needed to read the font metrics for a three-line height hint, and it is disposed
		// at once because it holds a native resource.
		GC gc = new GC(fDescription);
		data.heightHint = Dialog.convertHeightInCharsToPixels(gc.getFontMetrics(), 3);
		gc.dispose();
		fDescription.setLayoutData(data);
		
		fDescription.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				if(fWorkflow==null || (fWorkflow.getDescription()==null && fDescription.getText().equals("")))//$NON-NLS-1$
					return;
				if(!fDescription.getText().equals(fWorkflow.getDescription())){
					fWorkflow.setDescription(fDescription.getText());
					setDirty();
				}
			}
		});
		
		fDescription.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Pushes the final text to the model again on leaving the field; unlike the modify
				// listener, this does not mark the editor dirty.
				if (fWorkflow != null) {
					fWorkflow.setDescription(fDescription.getText());
				}
			}
		});

		
		//default action paragraph
		Composite defaultActions = toolkit.createComposite(parent, SWT.NONE);
		defaultActions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Nine columns hold the start, resolve and reopen labels, their combos, the indent label
		// and the two spacers on a single row.
		gl = new GridLayout(9, false);
		gl.marginWidth=0;
		defaultActions.setLayout(gl);
		
		//start action
		Label lab = toolkit.createLabel(defaultActions, Messages.WorkflowEditorPart_START_ACTION, SWT.NONE);
		lab.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		//indentation
		lab = toolkit.createLabel(defaultActions, null, SWT.NONE);
		// Width hint of 44 pixels and height 0, so this empty label only pushes the start combo to
		// the right.
		lab.setLayoutData(new GridData(44, 0));
		
		// Read-only, so the user can only pick from the value set that updateDetails supplies.
		fStartCombo = new DecoratedCombo(defaultActions, SWT.READ_ONLY, 1);
		toolkit.adapt(fStartCombo.getImageControl(), false, false);
		toolkit.adapt(fStartCombo.getCombo(), true, true);
		// String entries (the none marker and the new-action entry) are shown as they are; actions
		// get a name that stays distinct when several share a label.
		fStartCombo.setLabelProvider(new LabelProvider(){
			public String getText(Object element) {
				if(element instanceof String)
					return (String)element;
				if(element instanceof WFAction)
					return getUnambiguousName((WFAction)element);
				return null;		
			}
			
			// The runnable passed along re-applies the current value so the combo redraws its
			// label and image; it checks disposal because the combo may already be gone when it
			// runs.
			public org.eclipse.swt.graphics.Image getImage(Object element) {
				if(element instanceof WFAction && ((WFAction)element).getIcon()!=null)
					return AspectEditorUtil.getImage(fPrefixProvider.getProcessContainer(), ((WFAction)element).getIcon(), fResourceManager,
							 new Runnable(){
								public void run() {
									if(fStartCombo==null || fStartCombo.getLayoutControl().isDisposed())
										return;
									fStartCombo.setValue(fStartCombo.getValue());
								}
						 })
					 ;
				return null;
			}
		});
		fStartCombo.getLayoutControl().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// The selection is one of three kinds: the none marker clears the start action, the
		// new-action entry creates an action through a dialog, and anything else is treated as an
		// existing action.
		fStartCombo.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				if(fWorkflow==null)
					return;
				Object value = fStartCombo.getValue();
				// Choosing none when there is already no start action returns without marking
				// dirty.
				if(ACTION_NONE.equals(value)){
					if(fWorkflow.getStartAction()==null)
						return;
					fWorkflow.setStartAction(null);
					setDirty();
				} else if (TransitionsPart.NEW_ACTION.equals(value)){
					// Passing the workflow's states lets the dialog offer a target state for the
					// new action.
					AddEditActionDialog d = new AddEditActionDialog(Display.getCurrent().getActiveShell(), Messages.WorkflowEditorPart_ADD_ACTION, fWorkflow.getStates(), fPrefixProvider, fResourceManager, new ArrayList<>());
					if(d.open() == Dialog.OK) {
						String name = d.getName();
						String description = d.getDescription();
						String iconUrl = d.getIconUrl();
						// The id comes from the workflow, and the new action is added before it is
						// made the start action, so it is one of the workflow's actions.
						WFAction act = new WFAction(fWorkflow, fWorkflow.generateActionId(), name, description, iconUrl);
						WFState target = d.getTargetState();
						act.setTargetState(target);
						fWorkflow.addAction(act);
						fWorkflow.setStartAction(act);
						setDirty();
					} else {
						// On cancel, updateDetails puts the combo back on the previous start
						// action instead of leaving the new-action entry selected.
						updateDetails();
					}
				}else{
					// Re-selecting the current start action does nothing; a value that is not an
					// action makes updateDetails restore the combo from the model.
					if(value.equals(fWorkflow.getStartAction()))
						return;
					if(value instanceof WFAction) {
						fWorkflow.setStartAction((WFAction)value);
						setDirty();
					} else {
						updateDetails();
					}
				}
			}
			
		});
		
		//spacer
		Label fill = toolkit.createLabel(defaultActions, null, SWT.NONE);
		// Fixed 24-pixel gap between the start and resolve groups.
		GridData fillData = new GridData(24, 0);
		fill.setLayoutData(fillData);

		//resolve action
		lab = toolkit.createLabel(defaultActions, Messages.WorkflowEditorPart_RESOLVE_ACTION , SWT.NONE);
		lab.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		fResolveCombo = new DecoratedCombo(defaultActions, SWT.READ_ONLY, 1);
		toolkit.adapt(fResolveCombo.getImageControl(), false, false);
		toolkit.adapt(fResolveCombo.getCombo(), true, true);
		fResolveCombo.setLabelProvider(new LabelProvider(){
			public String getText(Object element) {
				if(element instanceof String)
					return (String)element;
				if(element instanceof WFAction)
					return getUnambiguousName((WFAction)element);
				return null;
				
			}
			
			public org.eclipse.swt.graphics.Image getImage(Object element) {
				if(element instanceof WFAction && ((WFAction)element).getIcon()!=null)
					return AspectEditorUtil.getImage(fPrefixProvider.getProcessContainer(), ((WFAction)element).getIcon(), fResourceManager,
							 new Runnable(){
								public void run() {
									if(fResolveCombo==null || fResolveCombo.getLayoutControl().isDisposed())
										return;
									fResolveCombo.setValue(fResolveCombo.getValue());
								}
						 })
					 ;
				return null;
			}
		});
		fResolveCombo.getLayoutControl().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// Same three-way handling as the start combo, but for the resolve action.
		fResolveCombo.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				if(fWorkflow==null)
					return;
				Object value = fResolveCombo.getValue();
				if(ACTION_NONE.equals(value)){
					if(fWorkflow.getResolveAction()==null)
						return;
					fWorkflow.setResolveAction(null);
					setDirty();
				} else if (TransitionsPart.NEW_ACTION.equals(value)){
					// Creates the action exactly as the start combo does, then makes it the
					// resolve action instead.
					AddEditActionDialog d = new AddEditActionDialog(Display.getCurrent().getActiveShell(), Messages.WorkflowEditorPart_ADD_ACTION, fWorkflow.getStates(), fPrefixProvider, fResourceManager, new ArrayList<>());
					if(d.open() == Dialog.OK) {
						String name = d.getName();
						String description = d.getDescription();
						String iconUrl = d.getIconUrl();
						WFAction act = new WFAction(fWorkflow, fWorkflow.generateActionId(), name, description, iconUrl);
						WFState target = d.getTargetState();
						act.setTargetState(target);
						fWorkflow.addAction(act);
						fWorkflow.setResolveAction(act);
						setDirty();
					} else {
						updateDetails();
					}
				}else{
					// An unchanged selection leaves the model and dirty state untouched; values
					// that are not actions are reset from the model.
					if(value.equals(fWorkflow.getResolveAction()))
						return;
					if(value instanceof WFAction) {
						fWorkflow.setResolveAction((WFAction)value);
						setDirty();
					} else {
						updateDetails();
					}
				}
			}
		});

		//spacer
		fill = toolkit.createLabel(defaultActions, null, SWT.NONE);
		// Second 24-pixel gap, between the resolve and reopen groups.
		fillData = new GridData(24, 0);
		fill.setLayoutData(fillData);
		
		//re-open action
		lab = toolkit.createLabel(defaultActions, Messages.WorkflowEditorPart_REOPEN_ACTION, SWT.NONE);
		lab.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		fReopenCombo = new DecoratedCombo(defaultActions, SWT.READ_ONLY, 1);
		toolkit.adapt(fReopenCombo.getImageControl(), false, false);
		toolkit.adapt(fReopenCombo.getCombo(), true, true);
		fReopenCombo.setLabelProvider(new LabelProvider(){
			public String getText(Object element) {
				if(element instanceof String)
					return (String)element;
				if(element instanceof WFAction)
					return getUnambiguousName((WFAction) element);
				return null;
				
			}
			
			public org.eclipse.swt.graphics.Image getImage(Object element) {
				if(element instanceof WFAction && ((WFAction)element).getIcon()!=null)
					return AspectEditorUtil.getImage(fPrefixProvider.getProcessContainer(), ((WFAction)element).getIcon(), fResourceManager,
							 new Runnable(){
								public void run() {
									if(fReopenCombo==null || fReopenCombo.getLayoutControl().isDisposed())
										return;
									fReopenCombo.setValue(fReopenCombo.getValue());
								}
						 })
					 ;
				return null;
				}
		});
		fReopenCombo.getLayoutControl().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// Same three-way handling as the start combo, applied to the reopen action.
		fReopenCombo.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				if(fWorkflow==null)
					return;
				Object value = fReopenCombo.getValue();
				if(ACTION_NONE.equals(value)){
					if(fWorkflow.getReopenAction()==null)
						return;
					fWorkflow.setReopenAction(null);
					setDirty();
				} else if (TransitionsPart.NEW_ACTION.equals(value)){
					// On OK the new action is added and becomes the reopen action; on cancel the
					// combo is reset from the model.
					AddEditActionDialog d = new AddEditActionDialog(Display.getCurrent().getActiveShell(), Messages.WorkflowEditorPart_ADD_ACTION, fWorkflow.getStates(), fPrefixProvider, fResourceManager, new ArrayList<>());
					if(d.open() == Dialog.OK) {
						String name = d.getName();
						String description = d.getDescription();
						String iconUrl = d.getIconUrl();
						WFAction act = new WFAction(fWorkflow, fWorkflow.generateActionId(), name, description, iconUrl);
						WFState target = d.getTargetState();
						act.setTargetState(target);
						fWorkflow.addAction(act);
						fWorkflow.setReopenAction(act);
						setDirty();
					} else {
						updateDetails();
					}
				}else{
					// Selecting the current reopen action again is ignored, so it does not mark
					// the editor dirty.
					if(value.equals(fWorkflow.getReopenAction()))
						return;
					if(value instanceof WFAction) {
						fWorkflow.setReopenAction((WFAction)value);
						setDirty();
					} else {
						updateDetails();
					}
				}
			}
		});
		// Enablement is set right after building so the widgets stay disabled until a workflow
		// arrives; the error decoration returns early while there is none.
		setupDuplicateResolutionCombo(parent, toolkit);
		updateEnablement();
		updateErrorDecoration();
	}

	/**
	 * Puts the duplicate resolution choice on its own two-column row under the default actions.
	 */
	private void setupDuplicateResolutionCombo(final Composite parent, FormToolkit toolkit) {
		Composite duplicateResolutionComposite = toolkit.createComposite(parent, SWT.NONE);
		duplicateResolutionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth=0;
		duplicateResolutionComposite.setLayout(gridLayout);

		Label duplicateResolutionLabel = toolkit.createLabel(duplicateResolutionComposite, Messages.WorkflowEditorPart_DUPLICATE_RESOLUTION, SWT.NONE);
		duplicateResolutionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		fDuplicateResolutionCombo = new DecoratedCombo(duplicateResolutionComposite, SWT.READ_ONLY, 1);
		toolkit.adapt(fDuplicateResolutionCombo.getImageControl(), false, false);
		toolkit.adapt(fDuplicateResolutionCombo.getCombo(), true, true);
		// Resolutions are shown by their plain name, with no disambiguation step like the one used
		// for actions.
		fDuplicateResolutionCombo.setLabelProvider(new LabelProvider(){
			public String getText(Object element) {
				if (element instanceof String) {
					return (String)element;
				}
				if (element instanceof WFResolution) {
					return ((WFResolution)element).getName();
				}
				return null;		
			}

			public org.eclipse.swt.graphics.Image getImage(Object element) {
				if (element instanceof WFResolution && ((WFResolution)element).getIcon() != null) {
					return AspectEditorUtil.getImage(fPrefixProvider.getProcessContainer(), ((WFResolution)element).getIcon(), fResourceManager,
							new Runnable(){
						public void run() {
							if (fDuplicateResolutionCombo == null || fDuplicateResolutionCombo.getLayoutControl()
									.isDisposed()) {
								return;
							}
							fDuplicateResolutionCombo.setValue(fDuplicateResolutionCombo.getValue());
						}
					})
					;
				}
				return null;
			}
		});
		fDuplicateResolutionCombo.getLayoutControl().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// Only the chosen resolution's id is stored; comparing with the model's current value
		// first keeps programmatic setValue calls from marking the editor dirty.
		fDuplicateResolutionCombo.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				if (fWorkflow == null) {
					return;
				}
				Object value = fDuplicateResolutionCombo.getValue();
				if(value.equals(fWorkflow.getDuplicateResolutionForEditor())) {
					return;
				}
				if (value instanceof WFResolution) {
					WFResolution duplicateResolution = (WFResolution)value;
					fWorkflow.setDuplicateResolutionId(duplicateResolution.getId());
					setDirty();
				} else {
					// A value that is not a resolution, such as the empty string left by
					// flushDetails, makes updateDetails rebuild the widgets from the model.
					updateDetails();
				}
			}
		});
	}

	/**
	 * The value set is replaced before the value is selected, so the selection is made among the
	 * workflow's current choices.
	 */
	private void updateDuplicateResolutionCombo() {
		fDuplicateResolutionCombo.setValueSet(fWorkflow.getDuplicateResolutionChoicesForEditor().toArray());
		fDuplicateResolutionCombo.setValue(fWorkflow.getDuplicateResolutionForEditor());
	}

	/**
	 * Only a missing start action is flagged as an error; having no resolve or reopen action is
	 * accepted without a decoration.
	 */
	private void updateErrorDecoration() {
		if(fWorkflow==null)
			return;
		if(fWorkflow.getStartAction()==null){
			fStartCombo.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.WorkflowEditorPart_NO_START_ACTION)); //$NON-NLS-1$
		}else{			
			fStartCombo.setStatus(Status.OK_STATUS);
		}
	}

	/**
	 * Re-reads the whole workflow into the widgets. Text is set only when it differs, which avoids
	 * a needless modify event, and a null name or description becomes an empty field.
	 */
	private void updateDetails() {
		if(fWorkflow.getDescription()!=null){
			if(!fDescription.getText().equals(fWorkflow.getDescription()))
				fDescription.setText(fWorkflow.getDescription());			
		}
		else
			fDescription.setText("");//$NON-NLS-1$
		
		if(fWorkflow.getName()!=null){
			if(!fName.getText().equals(fWorkflow.getName()))
				fName.setText(fWorkflow.getName());			
		}
		else
			fName.setText("");//$NON-NLS-1$
		
		updateDuplicateResolutionCombo();
		
		//Populate start action
		List values = new ArrayList();
		values.add(ACTION_NONE);
		values.addAll(fWorkflow.getActions());
		if(!fWorkflow.getStates().isEmpty())
			values.add(TransitionsPart.NEW_ACTION);
		fStartCombo.setValueSet(values.toArray());
		// A null default action selects the none marker, so the combo always shows one of its
		// listed values.
		if(fWorkflow.getStartAction()==null)
			fStartCombo.setValue(ACTION_NONE);
		else				
			fStartCombo.setValue(fWorkflow.getStartAction());

		//Populate resolve action
		values = new ArrayList();
		values.add(ACTION_NONE);
		values.addAll(fWorkflow.getActions());
		if(!fWorkflow.getStates().isEmpty())
			values.add(TransitionsPart.NEW_ACTION);
		fResolveCombo.setValueSet(values.toArray());
		if(fWorkflow.getResolveAction()==null)
			fResolveCombo.setValue(ACTION_NONE);
		else				
			fResolveCombo.setValue(fWorkflow.getResolveAction());

		//Populate re-open action
		values = new ArrayList();
		values.add(ACTION_NONE);
		values.addAll(fWorkflow.getActions());
		if(!fWorkflow.getStates().isEmpty())
			values.add(TransitionsPart.NEW_ACTION);
		fReopenCombo.setValueSet(values.toArray());
		if(fWorkflow.getReopenAction()==null)
			fReopenCombo.setValue(ACTION_NONE);
		else				
			fReopenCombo.setValue(fWorkflow.getReopenAction());

		// Action names change width, so the row is laid out again after the combos are refilled.
		fReopenCombo.getLayoutControl().getParent().layout();
		updateErrorDecoration();
	}

	/**
	 * Returns early if the widgets were never built or are disposed; otherwise every input is
	 * enabled exactly when a workflow is bound.
	 */
	private void updateEnablement() {
		if(fDescription==null || fDescription.isDisposed())
			return;

		fDescription.setEnabled(fWorkflow!=null);
		fName.setEnabled(fWorkflow!=null);

		fStartCombo.getCombo().setEnabled(fWorkflow!=null);
		fStartCombo.getImageControl().setEnabled(fWorkflow!=null);

		fResolveCombo.getCombo().setEnabled(fWorkflow!=null);
		fResolveCombo.getImageControl().setEnabled(fWorkflow!=null);

		fReopenCombo.getCombo().setEnabled(fWorkflow!=null);
		fReopenCombo.getImageControl().setEnabled(fWorkflow!=null);

		fDuplicateResolutionCombo.getCombo().setEnabled(fWorkflow!=null);
		fDuplicateResolutionCombo.getImageControl().setEnabled(fWorkflow!=null);
	}

	/**
	 * Clears the text fields and empties the action combos when there is no workflow; the
	 * duplicate combo keeps its choices and only its value is cleared.
	 */
	private void flushDetails() {
		fDescription.setText("");//$NON-NLS-1$
		fName.setText("");//$NON-NLS-1$
		fStartCombo.setValueSet(new Object[]{});
		fStartCombo.setValue("");//$NON-NLS-1$
		fResolveCombo.setValueSet(new Object[]{});
		fResolveCombo.setValue("");//$NON-NLS-1$
		fReopenCombo.setValueSet(new Object[]{});
		fReopenCombo.setValue("");//$NON-NLS-1$
		fDuplicateResolutionCombo.setValue(""); //$NON-NLS-1$
	}

	/**
	 * The listener is removed from the old workflow first so it stops refreshing this part. For a
	 * new workflow the widgets are filled before the listener is added.
	 */
	public void setInput(Object input) {
		if(fWorkflow!=null)
			fWorkflow.removeWFChangeListener(fWFChangedListener);
		if(input instanceof WFWorkflow){
			fWorkflow = (WFWorkflow)input;
			updateDetails();
			fWorkflow.addWFChangeListener(fWFChangedListener);
		} else {
			fWorkflow = null;
			flushDetails();
		}

		updateEnablement();
	}
	
	/**
	 * Releases the icon images, then lets the superclass dispose its own resources.
	 */
	public void dispose() {
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
		super.dispose();
	}
	
	/**
	 * When another action has the same name, the target state's name is bound into the message so
	 * the two can be told apart, for example two actions both named Close that lead to different
	 * states. The equals check keeps the action from matching itself.
	 */
	private String getUnambiguousName(WFAction action) {
		if (fWorkflow != null) {
			for (WFAction a : fWorkflow.getActions()) {
				if (!a.equals(action) && a.getName().equals(action.getName()))
					return NLS.bind(Messages.WorkflowEditorPart_ACTION_TARGETSTATE, action.getName(), action
						.getTargetState().getName());
			}
		}
		return action.getName();
	}
	
	/**
	 * Base for list content providers that only need getElements; dispose and inputChanged are
	 * deliberately empty.
	 */
	static abstract class SimpleContentProvider implements IStructuredContentProvider {

		public abstract Object[] getElements(Object inputElement);

		public void dispose() {
			// Nothing to dispose
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// No need to process input changed
		}
		
	}
}
