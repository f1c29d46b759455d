/*
 * Edits two related process configuration blocks in a form-based editor: bindings from the four
 * OSLC work item kinds (defect, plan item, task, requirement change request) to the project's work
 * item types, and the ready-for-testing state and resolution picked for the bound defect and plan
 * item types. init() reads both blocks from the aspect's configuration element into fields.
 * createControl() builds read-only combos whose listeners write the user's choices back into those
 * fields and the shared StateGroups object, marking the editor dirty. saveState() writes the
 * fields back out as two "configuration" children. Type lists, states and resolutions come from
 * the site's work item type, workflow and workflow binding data, read once and cached until init()
 * runs again.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.oslc;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.workitem.common.internal.StateGroups;
import com.ibm.team.workitem.common.internal.StateGroups.StateGroup;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorLabelProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.Type;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFResolution;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFState;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowBinding;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowBindingManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowManager;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TypeBindingAspectEditor extends AbstractConfigurationDataAspectEditor  { 

    /**
     * Element name written once for each bound OSLC kind under the OSLC types configuration in
     * saveState.
     */
    private static final String TYPE_BINDING_ELEMENT = "typeBinding"; //$NON-NLS-1$
    /**
     * Sentinel placed in every combo's value set to mean "no binding"; listeners compare the combo
     * value against it with equals.
     */
    private static final String NONE = Messages.TypeBindingAspectEditor_NONE;

    /**
     * Aspect id from the constructor, written as the "id" attribute of the saved memento root.
     */
    private final String fConfigurationDataId;

    /**
     * Lazy caches filled by getTypes, readTypeCategories and getWorkflowMap; init() nulls all
     * three so a revert reads the site configuration again.
     */
    private List<Type> fTypes;
    private List<TypeCategory> fTypeCategories;
    private Map<Type, WFWorkflow> fWorkflowMap;
    
    /**
     * Work item type currently bound to each OSLC kind, or null when unbound; these fields, not
     * the combos, are what saveState writes.
     */
    private Type fDefect;
    private Type fPlanItem;
    private Type fTask;
    private Type fRequirementCR;
    /**
     * State groups edited in place by the ready-for-testing combos and stored whole by saveState;
     * replaced by the parsed block when the aspect has one.
     */
    private StateGroups fStateGroups;
    
    /**
     * Combos exist only after createControl; the update methods check for null and disposal so
     * init and revert can run before or after the UI is built.
     */
    private DecoratedCombo fDefectCombo;
    private DecoratedCombo fPlanItemCombo;
    private DecoratedCombo fPlanItemReadyForTestingStateCombo;
    private DecoratedCombo fDefectReadyForTestingStateCombo;
    private DecoratedCombo fDefectReadyForTestingResolutionCombo;
    private DecoratedCombo fTaskCombo;
    private DecoratedCombo fRequirementCRCombo;
    
    public TypeBindingAspectEditor(String processAspectId) {        
        fConfigurationDataId = processAspectId;
    }

    /**
     * The superclass init has to run first, because the private init reads getAspect() and
     * getSite().
     */
    public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
        super.init(site, inputAspect);
        init();
    }
    
    /**
     * Clears every binding and cache, then reparses the aspect. Only "configuration" children
     * whose id matches one of the two known ids are read; other children are ignored.
     */
    private void init() {
        fDefect = null;
        fPlanItem = null;
        fTask = null;
        fRequirementCR = null;
        fStateGroups = new StateGroups();
        fTypes = null;
        fTypeCategories = null;
        fWorkflowMap = null;
        // Computed before parsing so each stored type id can be resolved to a Type taken from the
        // workflow map.
        List<Type> types = getTypes();
        ModelElement root = getAspect().getConfigurationElement();
        if (root != null) {
            for (ModelElement data : root.getChildElements()) {          
                if ("configuration".equals(data.getName())) { //$NON-NLS-1$
                    String configurationId = data.getAttribute("id"); //$NON-NLS-1$
                    if ("com.ibm.team.workitem.configuration.oslc.types".equals(configurationId)) { //$NON-NLS-1$
                        // Keys are OSLC kind names and values are work item type ids; a key
                        // outside the four known kinds matches no branch below and is dropped.
                        Map<String, String> oslcWorkitemIdMap = TypeBindingManager.readOSLCWorkItemMapping(root);
                        for (String oslcType : oslcWorkitemIdMap.keySet()) {
                            String typeId = oslcWorkitemIdMap.get(oslcType);
                            // A blank type id becomes null, and getType then finds no match for
                            // it, so the kind stays unbound rather than failing.
                            if (typeId != null && "".equals(typeId.trim())) { //$NON-NLS-1$
                                typeId = null;
                            }
                            // A type id that names no known type also yields null, leaving that
                            // kind unbound.
                            Type type = getType(types, typeId);
                            if ("defect".equals(oslcType)) { //$NON-NLS-1$
                                fDefect = type;
                            } else if ("planItem".equals(oslcType)) { //$NON-NLS-1$
                                fPlanItem = type;
                            } else if ("task".equals(oslcType)) { //$NON-NLS-1$
                                fTask = type;
                            } else if ("requirementChangeRequest".equals(oslcType)) { //$NON-NLS-1$
                                fRequirementCR = type;
                            }                            
                        }
                    } else if ("com.ibm.team.workitem.configuration.stateGroups".equals(configurationId)) { //$NON-NLS-1$
                        fStateGroups = StateGroups.readFromModelElement(data);
                    }
                }
            }
        }
    }

    /**
     * Linear search by identifier; returns the first match, or null when typeId is null or not in
     * the list.
     */
    private Type getType(List<Type> types, String typeId) {
        for (Type t : types) {
            if (t.getIdentifier().equals(typeId)) {
                return t;
            }
        }
        return null;
    }

    @Override
    public void createControl(Composite parent, FormToolkit toolkit) {
        // Six cells per row: row one holds defect, its state and its resolution as three
        // label/combo pairs; row two holds plan item and its state plus a 2-wide filler; the task
        // and requirement rows each add a 4-wide filler so the next pair begins a new row.
        int N_COLUMNS = 6;
        GridLayoutFactory.fillDefaults().numColumns(N_COLUMNS).applyTo(parent);
        ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
        LabelProvider labelProvider = new AspectEditorLabelProvider(getAspect(), resourceManager);
        createDefectCombo(parent, toolkit, labelProvider);
        createDefectReadyForTestingStateCombo(parent, toolkit, labelProvider);
        createDefectReadyForTestingResolutionCombo(parent, toolkit, labelProvider);
        createPlanItemCombo(parent, toolkit, labelProvider);
        createPlanItemReadyForTestingStateCombo(parent, toolkit, labelProvider);
        Label label = toolkit.createLabel(parent, "");  //$NON-NLS-1$
        GridDataFactory.swtDefaults().span(2, 1).applyTo(label);
        createTaskCombo(parent, toolkit, labelProvider);
        label = toolkit.createLabel(parent, "");  //$NON-NLS-1$
        GridDataFactory.swtDefaults().span(4, 1).applyTo(label);
        createRequirementCRCombo(parent, toolkit, labelProvider);
        label = toolkit.createLabel(parent, "");  //$NON-NLS-1$
        GridDataFactory.swtDefaults().span(4, 1).applyTo(label);
        // Runs after every combo exists so each one gets its value set and current selection in a
        // single pass.
        updateComboValues();
    }

    private void createDefectCombo(Composite parent, FormToolkit toolkit, LabelProvider labelProvider) {
        Label typeLabel = toolkit.createLabel(parent, Messages.TypeBindingAspectEditor_DEFECT);
        GridDataFactory.swtDefaults().applyTo(typeLabel);
        fDefectCombo = new DecoratedCombo(parent, SWT.READ_ONLY, 1);
        toolkit.adapt(fDefectCombo.getCombo(), true, false);
        // After the defect type changes, the ready-for-testing combos are rebuilt because their
        // value sets come from that type's workflow; the stored defect state and resolution are
        // kept as they are.
        fDefectCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                fDefect = handleSelectionChanged(fDefectCombo, fDefect);
                updateReadyForTestingStateCombo();
            }
        });
        fDefectCombo.setLabelProvider(labelProvider);
        GridDataFactory.fillDefaults().applyTo(fDefectCombo.getLayoutControl());
    }
    
    private void createDefectReadyForTestingStateCombo(Composite parent, FormToolkit toolkit, LabelProvider labelProvider) {
        Label defectReadyForTestingStateLabel = toolkit.createLabel(parent, Messages.TypeBindingAspectEditor_READY_FOR_TESTING_STATE);
        GridDataFactory.swtDefaults().applyTo(defectReadyForTestingStateLabel);
        fDefectReadyForTestingStateCombo = new DecoratedCombo(parent, SWT.READ_ONLY, 1);
        toolkit.adapt(fDefectReadyForTestingStateCombo.getCombo(), true, false);
        fDefectReadyForTestingStateCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // A WFState selection replaces the defect group's state, and NONE clears it; the
                // editor is marked dirty only when the stored first state id actually changed.
                Object value = fDefectReadyForTestingStateCombo.getValue();
                if (value instanceof WFState) {
                    if (setReadyForTestingState("com.ibm.team.rqm.stateGroup.readyForTesting.defect", (WFState) value)) { //$NON-NLS-1$
                        setDirty();
                    }
                } else if (NONE.equals(value)) {
                    if (setReadyForTestingState("com.ibm.team.rqm.stateGroup.readyForTesting.defect", null)) { //$NON-NLS-1$
                        setDirty();
                    }
                }
            }
        });
        fDefectReadyForTestingStateCombo.setLabelProvider(labelProvider);
        GridDataFactory.fillDefaults().applyTo(fDefectReadyForTestingStateCombo.getLayoutControl());
    }
    
    private void createDefectReadyForTestingResolutionCombo(Composite parent, FormToolkit toolkit, LabelProvider labelProvider) {
        Label defectReadyForTestingStateLabel = toolkit.createLabel(parent, Messages.TypeBindingAspectEditor_RESOLUTION_LABEL);
        GridDataFactory.swtDefaults().applyTo(defectReadyForTestingStateLabel);
        fDefectReadyForTestingResolutionCombo = new DecoratedCombo(parent, SWT.READ_ONLY, 1);
        toolkit.adapt(fDefectReadyForTestingResolutionCombo.getCombo(), true, false);
        fDefectReadyForTestingResolutionCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Same pattern as the state combo, but it edits the resolution list of the defect
                // state group.
                Object value = fDefectReadyForTestingResolutionCombo.getValue();
                if (value instanceof WFResolution) {
                    if (setReadyForTestingResolution("com.ibm.team.rqm.stateGroup.readyForTesting.defect", (WFResolution) value)) { //$NON-NLS-1$
                        setDirty();
                    }
                } else if (NONE.equals(value)) {
                    if (setReadyForTestingResolution("com.ibm.team.rqm.stateGroup.readyForTesting.defect", null)) { //$NON-NLS-1$
                        setDirty();
                    }
                }
            }
        });
        fDefectReadyForTestingResolutionCombo.setLabelProvider(labelProvider);
        GridDataFactory.fillDefaults().applyTo(fDefectReadyForTestingResolutionCombo.getLayoutControl());
    }
    
    private void createPlanItemCombo(Composite parent, FormToolkit toolkit, LabelProvider labelProvider) {
        Label planItemLabel = toolkit.createLabel(parent, Messages.TypeBindingAspectEditor_PLAN_ITEM);
        GridDataFactory.swtDefaults().applyTo(planItemLabel);
        fPlanItemCombo = new DecoratedCombo(parent, SWT.READ_ONLY, 1);
        toolkit.adapt(fPlanItemCombo.getCombo(), true, false);
        fPlanItemCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Unlike the other type combos, picking a different plan item type also resets the
                // plan item ready-for-testing state, because a state id from the old type's
                // workflow may not exist in the new one; choosing NONE only unbinds the type.
                Object value = fPlanItemCombo.getValue();
                if (value instanceof Type) {
                    if (fPlanItem != value) {
                        fPlanItem = (Type) value;
                        setReadyForTestingState("com.ibm.team.rqm.stateGroup.readyForTesting", null); //$NON-NLS-1$
                        setDirty();
                    }
                } else if (NONE.equals(value)) {
                    if (fPlanItem != null) {
                        fPlanItem = null;
                        setDirty();
                    }
                }
                // Runs on every selection, changed or not, so the plan item state combo always
                // lists the workflow states of the type now selected.
                updateReadyForTestingStateCombo();
            }
        });
        fPlanItemCombo.setLabelProvider(labelProvider);
        GridDataFactory.fillDefaults().applyTo(fPlanItemCombo.getLayoutControl());
    }
    
    private void createPlanItemReadyForTestingStateCombo(Composite parent, FormToolkit toolkit, LabelProvider labelProvider) {
        Label readyForTestingStateLabel = toolkit.createLabel(parent, Messages.TypeBindingAspectEditor_READY_FOR_TESTING_STATE);
        GridDataFactory.swtDefaults().applyTo(readyForTestingStateLabel);
        fPlanItemReadyForTestingStateCombo = new DecoratedCombo(parent, SWT.READ_ONLY, 1);
        toolkit.adapt(fPlanItemReadyForTestingStateCombo.getCombo(), true, false);
        fPlanItemReadyForTestingStateCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Edits the plan item state group, whose id differs from the defect one only by
                // lacking the trailing ".defect".
                Object value = fPlanItemReadyForTestingStateCombo.getValue();
                if (value instanceof WFState) {
                    if (setReadyForTestingState("com.ibm.team.rqm.stateGroup.readyForTesting", (WFState) value)) { //$NON-NLS-1$
                        setDirty();
                    }
                } else if (NONE.equals(value)) {
                    if (setReadyForTestingState("com.ibm.team.rqm.stateGroup.readyForTesting", null)) { //$NON-NLS-1$
                        setDirty();
                    }
                }
            }
        });
        fPlanItemReadyForTestingStateCombo.setLabelProvider(labelProvider);
        GridDataFactory.fillDefaults().applyTo(fPlanItemReadyForTestingStateCombo.getLayoutControl());
    }
    
    private void createTaskCombo(Composite parent, FormToolkit toolkit, LabelProvider labelProvider) {
        Label typeLabel = toolkit.createLabel(parent, Messages.TypeBindingAspectEditor_TASK_LABEL);
        GridDataFactory.swtDefaults().applyTo(typeLabel);
        fTaskCombo = new DecoratedCombo(parent, SWT.READ_ONLY, 1);
        toolkit.adapt(fTaskCombo.getCombo(), true, false);
        fTaskCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                fTask = handleSelectionChanged(fTaskCombo, fTask);
            }
        });
        fTaskCombo.setLabelProvider(labelProvider);
        GridDataFactory.fillDefaults().applyTo(fTaskCombo.getLayoutControl());
    }
    
    private void createRequirementCRCombo(Composite parent, FormToolkit toolkit, LabelProvider labelProvider) {
        Label typeLabel = toolkit.createLabel(parent, Messages.TypeBindingAspectEditor_REQUIREMENT_CR_LABEL);
        GridDataFactory.swtDefaults().applyTo(typeLabel);
        fRequirementCRCombo = new DecoratedCombo(parent, SWT.READ_ONLY, 1);
        toolkit.adapt(fRequirementCRCombo.getCombo(), true, false);
        fRequirementCRCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                fRequirementCR = handleSelectionChanged(fRequirementCRCombo, fRequirementCR);
            }
        });
        fRequirementCRCombo.setLabelProvider(labelProvider);
        GridDataFactory.fillDefaults().applyTo(fRequirementCRCombo.getLayoutControl());
    }
    
    /**
     * Shared by the defect, task and requirement combos: returns the value the caller should store
     * and calls setDirty only when the selection differs from the passed type by identity. A value
     * that is neither a Type nor NONE leaves the type unchanged.
     */
    private Type handleSelectionChanged(DecoratedCombo combo, Type type) {
        Type newType = type;
        Object value = combo.getValue();
        if (value instanceof Type) {
            if (type != value) {
                newType = (Type) value;
                setDirty();
            }
        } else if (NONE.equals(value)) {
            if (type != null) {
                newType = null;
                setDirty();
            }
        }
        return newType;
    }

    /**
     * The four type combos share one sorted list; the ready-for-testing combos are refreshed last
     * because they depend on the types just selected.
     */
    private void updateComboValues() {
        List<Type> types = getTypes();
        updateComboValues(fDefectCombo, fDefect, types);
        updateComboValues(fPlanItemCombo, fPlanItem, types);
        updateComboValues(fTaskCombo, fTask, types);
        updateComboValues(fRequirementCRCombo, fRequirementCR, types);
        updateReadyForTestingStateCombo();
    }

    private void updateComboValues(DecoratedCombo combo, Type type, List<Type> types) {
        if (combo != null && !combo.getCombo().isDisposed()) {
            // The value set holds only types and not NONE, yet NONE is still passed to setValue
            // when the kind is unbound.
            combo.setValueSet(types.toArray());
            if (type != null) {
                combo.setValue(type);
            } else {
                combo.setValue(NONE);
            }
        }
    }

    /**
     * Each combo lists NONE followed by the workflow states or resolutions of the bound type and
     * selects the stored value when it exists in that workflow. For example, if the stored defect
     * state id is missing from the new defect type's workflow, the combo shows NONE while the
     * group still keeps the old id.
     */
    private void updateReadyForTestingStateCombo() { 
        if (fDefectReadyForTestingStateCombo != null && !fDefectReadyForTestingStateCombo.getCombo().isDisposed()) {
            fDefectReadyForTestingStateCombo.setValueSet(addNone(getWFStates(fDefect)));
            WFState state = getReadyForTestingState(fDefect, "com.ibm.team.rqm.stateGroup.readyForTesting.defect"); //$NON-NLS-1$
            if (state != null) {
                fDefectReadyForTestingStateCombo.setValue(state);
            } else {
                fDefectReadyForTestingStateCombo.setValue(NONE);
            }
        }
        
        if (fDefectReadyForTestingResolutionCombo != null && !fDefectReadyForTestingResolutionCombo.getCombo().isDisposed()) {
            fDefectReadyForTestingResolutionCombo.setValueSet(addNone(getWFResolutions(fDefect)));
            WFResolution resolution = getReadyForTestingResolution(fDefect, "com.ibm.team.rqm.stateGroup.readyForTesting.defect"); //$NON-NLS-1$
            if (resolution != null) {
                fDefectReadyForTestingResolutionCombo.setValue(resolution);
            } else {
                fDefectReadyForTestingResolutionCombo.setValue(NONE);
            }
        }
        
        if (fPlanItemReadyForTestingStateCombo != null && !fPlanItemReadyForTestingStateCombo.getCombo().isDisposed()) {
            fPlanItemReadyForTestingStateCombo.setValueSet(addNone(getWFStates(fPlanItem)));
            WFState state = getReadyForTestingState(fPlanItem, "com.ibm.team.rqm.stateGroup.readyForTesting"); //$NON-NLS-1$
            if (state != null) {
                fPlanItemReadyForTestingStateCombo.setValue(state);
            } else {
                fPlanItemReadyForTestingStateCombo.setValue(NONE);
            }
        }
    }

    /**
     * NONE is always first, so it heads every state and resolution list; an empty input gives a
     * one-element array.
     */
    private Object[] addNone(List<?> values) {
        List<Object> newValues = new ArrayList<Object>();
        newValues.add(NONE);
        newValues.addAll(values);
        return newValues.toArray();
    }
    
    /**
     * Resolves the first state id in the group against the type's workflow; returns null when the
     * type is null or unmapped, the workflow is null, the group has no state, or no state has that
     * id.
     */
    private WFState getReadyForTestingState(Type type, String stateGroupId) {
        Map<Type, WFWorkflow> workflowMap = getWorkflowMap();
        WFWorkflow workflow = workflowMap.get(type);
        if (workflow != null) {
            String stateId = getReadyForTestingState(stateGroupId);
            if (stateId != null) {
                for (WFState state : workflow.getStates()) {
                    if (state.getIdentifier().equals(stateId)) {
                        return state;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Same lookup as the state version, but it compares resolution ids via getId.
     */
    private WFResolution getReadyForTestingResolution(Type type, String stateGroupId) {
        Map<Type, WFWorkflow> workflowMap = getWorkflowMap();
        WFWorkflow workflow = workflowMap.get(type);
        if (workflow != null) {
            String resolutionId = getReadyForTestingResolution(stateGroupId);
            if (resolutionId != null) {
                for (WFResolution resolution : workflow.getResolutions()) {
                    if (resolution.getId().equals(resolutionId)) {
                        return resolution;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only the first id in the group counts, matching the single-value combos. A missing group is
     * created and added to fStateGroups by this read, so it is then stored on save.
     */
    private String getReadyForTestingState(String stateGroupId) {
        StateGroup stateGroup = getReadyForTestingStateGroup(stateGroupId);
        List<Identifier<IState>> stateIds = stateGroup.getStateIds();
        if (stateIds.isEmpty()) {
            return null;
        }
        return stateIds.get(0).getStringIdentifier();
    }
    
    private String getReadyForTestingResolution(String stateGroupId) {
        StateGroup stateGroup = getReadyForTestingStateGroup(stateGroupId);
        List<Identifier<IResolution>> resolutionIds = stateGroup.getResolutionIds();
        if (resolutionIds.isEmpty()) {
            return null;
        }
        return resolutionIds.get(0).getStringIdentifier();
    }

    /**
     * Returns true only when the first stored state id differs from the new one, using the
     * null-safe equals below; on change it clears every state in the group and adds the single new
     * id, which is null when NONE was chosen.
     */
    private boolean setReadyForTestingState(String stateGroupId, WFState value) {
        String newState = value == null ? null : value.getIdentifier();
        String currentState = getReadyForTestingState(stateGroupId);
        if (equals(currentState, newState)) {
            return false;
        }
        StateGroup stateGroup = getReadyForTestingStateGroup(stateGroupId);
        stateGroup.clearStates();
        stateGroup.addState(newState);
        return true;
    }
    
    /**
     * Mirror of setReadyForTestingState for the group's resolution list; the caller calls setDirty
     * only when this returns true.
     */
    private boolean setReadyForTestingResolution(String stateGroupId, WFResolution value) {
        String newResolution = value == null ? null : value.getId();
        String currentResolution = getReadyForTestingResolution(stateGroupId);
        if (equals(currentResolution, newResolution)) {
            return false;
        }
        StateGroup stateGroup = getReadyForTestingStateGroup(stateGroupId);
        stateGroup.clearResolutions();
        stateGroup.addResolution(newResolution);
        return true;
    }
    
    /**
     * Get-or-create: a new group carries the given id and a null second argument and is registered
     * in fStateGroups at once.
     */
    private StateGroup getReadyForTestingStateGroup(String stateGroupId) {
        StateGroup stateGroup = fStateGroups.getStateGroup(stateGroupId);
        if (stateGroup == null) {
            stateGroup = new StateGroup(stateGroupId, null);
            fStateGroups.add(stateGroup);
        }
        return stateGroup;
    }
    
    /**
     * Discards unsaved edits by reparsing the aspect and clearing caches, then pushes the reloaded
     * values into the combos when they exist.
     */
    public void revert() {
        init();
        updateComboValues();
    }

    public void dispose() {
    }    

    /**
     * Returns false, so no separate apply or revert buttons are asked for.
     */
    public boolean needsApplyAndRevertButtons() {
        return false;
    }

    @Override
    protected boolean saveState(IMemento memento) {
        
        // With no kind bound, nothing is written and false is returned; in that case any edited
        // ready-for-testing state groups are not written either.
        if (fDefect == null && fPlanItem == null && fTask == null && fRequirementCR == null) {
            return false;
        } else {
            // The root gets the aspect id and schema namespace, then one "configuration" child per
            // block, so init can find the blocks again by their id attributes.
            memento.putString("id", fConfigurationDataId); //$NON-NLS-1$
            String namespace = getAspect().getSchemaNamespaceURI();   
            if (namespace != null) {
                memento.putString("xmlns", namespace); //$NON-NLS-1$
            }
            IMemento configuration = memento.createChild("configuration"); //$NON-NLS-1$
            configuration.putString("id", "com.ibm.team.workitem.configuration.oslc.types"); //$NON-NLS-1$ //$NON-NLS-2$
            // Each bound kind becomes one typeBinding child with oslcTypeId and workItemTypeId,
            // written in the fixed order defect, planItem, task, requirementChangeRequest.
            if (fDefect != null) {
                IMemento child = configuration.createChild(TYPE_BINDING_ELEMENT);
                child.putString("oslcTypeId", "defect"); //$NON-NLS-1$ //$NON-NLS-2$
                child.putString("workItemTypeId", fDefect.getIdentifier()); //$NON-NLS-1$
            }
            if (fPlanItem != null) {
                IMemento child = configuration.createChild(TYPE_BINDING_ELEMENT);
                child.putString("oslcTypeId", "planItem"); //$NON-NLS-1$ //$NON-NLS-2$
                child.putString("workItemTypeId", fPlanItem.getIdentifier()); //$NON-NLS-1$
            }
            if (fTask != null) {
                IMemento child = configuration.createChild(TYPE_BINDING_ELEMENT);
                child.putString("oslcTypeId", "task"); //$NON-NLS-1$ //$NON-NLS-2$
                child.putString("workItemTypeId", fTask.getIdentifier()); //$NON-NLS-1$
            }
            if (fRequirementCR != null) {
                IMemento child = configuration.createChild(TYPE_BINDING_ELEMENT);
                child.putString("oslcTypeId", "requirementChangeRequest"); //$NON-NLS-1$ //$NON-NLS-2$
                child.putString("workItemTypeId", fRequirementCR.getIdentifier()); //$NON-NLS-1$
            }
            
            // Every state group held in fStateGroups is stored, including groups created as a side
            // effect of a read.
            IMemento stateGroupConfiguration = memento.createChild("configuration"); //$NON-NLS-1$
            stateGroupConfiguration.putString("id", "com.ibm.team.workitem.configuration.stateGroups"); //$NON-NLS-1$ //$NON-NLS-2$
            fStateGroups.storeToMemento(stateGroupConfiguration);
            return true;
        }
    }

    /**
     * Cached in fTypeCategories; the result of TypeManager is kept as is, including for a null
     * configuration element.
     */
    private List<TypeCategory> readTypeCategories() {
        if (fTypeCategories == null) {
            ModelElement typeElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
            fTypeCategories = TypeManager.readTypeCategories(typeElement);
        }
        return fTypeCategories;
    }

    /**
     * Not cached itself, since its only caller, getWorkflowMap, caches its own result; with no
     * workflow configuration it returns an empty list.
     */
    private List<WFWorkflow> readWorkflows() {
        ModelElement workflowElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflow"); //$NON-NLS-1$
        if (workflowElement != null) {
            return WorkflowManager.readWorkflows(workflowElement);
        } else {
            return new ArrayList<WFWorkflow>();
        }
    }

    /**
     * An absent binding configuration yields an immutable empty list, so every type ends up mapped
     * to a null workflow.
     */
    private List<WorkflowBinding> readWorkflowBindings() {
        ModelElement bindingElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflowBinding"); //$NON-NLS-1$
        if (bindingElement != null) {
            return WorkflowBindingManager.readWorkflowBindings(bindingElement);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the bound type's workflow states, or an empty list when the type is null or has no
     * workflow, so the combo then offers only NONE.
     */
    private List<WFState> getWFStates(Type type) {
        Map<Type, WFWorkflow> workflowMap = getWorkflowMap();
        WFWorkflow workflow = workflowMap.get(type);
        if (workflow != null) {
            return workflow.getStates();
        } else {
            return Collections.emptyList();
        }
    }
    
    /**
     * Resolution counterpart of getWFStates, feeding the defect resolution combo.
     */
    private List<WFResolution> getWFResolutions(Type type) {
        Map<Type, WFWorkflow> workflowMap = getWorkflowMap();
        WFWorkflow workflow = workflowMap.get(type);
        if (workflow != null) {
            return workflow.getResolutions();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * The candidate types are the keys of the workflow map, meaning every type of every category,
     * sorted by locale-aware name; a type with a null name sorts before the type it is compared
     * with.
     */
    private List<Type> getTypes() {
        if (fTypes == null) {
            ArrayList<Type> orderedTypes = new ArrayList<Type>(getWorkflowMap().keySet());
            final Collator collator = CollatorCache.getInstance();
            Collections.sort(orderedTypes, new Comparator<Type>() {
                public int compare(Type o1, Type o2) {
                    if (o1 == null || o1.getName() == null) {
                        return -1;
                    } else if (o2 == null || o2.getName() == null) {
                        return 1;
                    } else {
                        return collator.compare(o1.getName(), o2.getName());
                    }
                }                
            });
            fTypes = orderedTypes;
        }
        return fTypes;
    }
    
    /**
     * Built in three passes and cached: workflow id to workflow, category id to workflow via the
     * bindings, then every type of a category to that category's workflow. For example, if
     * category "c1" is bound to workflow "w1" and holds types A and B, both map to w1; a category
     * with no binding, or bound to an unknown workflow id, maps its types to null.
     */
    private Map<Type, WFWorkflow> getWorkflowMap() {
        if (fWorkflowMap == null) {
            Map<Type, WFWorkflow> map = new HashMap<Type, WFWorkflow>();
            List<WFWorkflow> workflows = readWorkflows();
            Map<String, WFWorkflow> workflowMap = new HashMap<String, WFWorkflow>();
            for (WFWorkflow wfWorkflow : workflows) {
                workflowMap.put(wfWorkflow.getIdentifier(), wfWorkflow);
            }
            List<WorkflowBinding> bindings = readWorkflowBindings();
            Map<String, WFWorkflow> bindingMap = new HashMap<String, WFWorkflow>();
            for (WorkflowBinding workflowBinding : bindings) {
                WFWorkflow workflow = workflowMap.get(workflowBinding.getWorkflowId());
                // When several bindings share a category id, the last one read wins.
                bindingMap.put(workflowBinding.getCategoryId(), workflow);
            }
            List<TypeCategory> typeCategories = readTypeCategories();
            for (TypeCategory typeCategory : typeCategories) {
                WFWorkflow workflow = bindingMap.get(typeCategory.getIdentifier());
                for (Type type : typeCategory.getTypes()) {
                    // A type that appears in more than one category keeps the workflow of the last
                    // category that lists it.
                    map.put(type, workflow);
                }
            }
            fWorkflowMap = map;
        }        
        return fWorkflowMap;
    }

    /**
     * Null-safe comparison: two nulls are equal, and a null never equals a non-null value.
     */
    private boolean equals(String value1, String value2) {
        if (value1 == null) {
            if (value2 == null) {
                return true;
            } else {
                return false;
            }
        }
        return value1.equals(value2);
    }


}
