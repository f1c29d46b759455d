/*
 * Edits which workflow each work item type category is bound to, through one read-only combo
 * listing the known workflows after a leading none entry. readElements merges the stored bindings
 * with the configured type categories and workflows, then stores the sorted workflow list in
 * fExistingWorkflows. createEditorArea and inputChanged build the combo from that list, so before
 * readElements runs the combo holds only the none entry. Choosing an entry writes its identifier
 * into the current binding and marks the editor dirty. commit passes the bindings and the same
 * workflow list to WorkflowBindingManager.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AbstractWorkItemAspectEditor;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeManager;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class WorkflowBindingAspectEditor extends AbstractWorkItemAspectEditor {

    private static final String NONE= Messages.WorkflowBindingAspectEditor_NONE; 
    /**
     * Shared by every instance and returned by getMessageProvider; it supplies the localized texts
     * for choosing a type category, a duplicate id and a missing id.
     */
    private static final AbstractWorkItemAspectEditor.IAspectMessageProvider MESSAGE_PROVIDER = 
        new IAspectMessageProvider() {
            public String getChooseMessage() {
                return Messages.WorkflowBindingAspectEditor_CHOOSE_TYPE_CATEGORY; 
            }

            public String getSameIdMessage() {
                return Messages.WorkflowBindingAspectEditor_ID_EXISTS; 
            }

            public String getEnterIdMessage() {
                return Messages.WorkflowBindingAspectEditor_ENTER_TC_ID; 
            }
        };
    private DecoratedCombo fWorkflowCombo;
    /**
     * Binding currently shown; it is null when inputChanged receives no element, and combo changes
     * are then ignored.
     */
    private WorkflowBinding fBinding;
    /**
     * Sorted workflows offered in the combo, including placeholders for bound ids that have no
     * configured workflow; readElements replaces the list and commit reuses it.
     */
    private List<WFWorkflow> fExistingWorkflows= new ArrayList<WFWorkflow>();

    public WorkflowBindingAspectEditor(String dataId) {
        super(dataId);
        setHelpContextId("com.ibm.team.workitem.ide.ui.workflow_binding_aspect_editor"); //$NON-NLS-1$    
    }
    
    protected void commit(List<? extends ModeledElement> workModeledElement, IMemento memento) {
        // Unchecked cast: the list is expected to hold the WorkflowBinding objects built by
        // readElements.
        WorkflowBindingManager.writeWorkflowBindings(memento, (List<WorkflowBinding>) workModeledElement, fExistingWorkflows);        
    }
    
    protected void createEditorArea(Composite parent, FormToolkit toolkit) {
        GridLayout layout= new GridLayout();
        layout.marginWidth= 0;
        parent.setLayout(layout);
        
        Label l= toolkit.createLabel(parent, Messages.WorkflowBindingAspectEditor_WORKFLOW, SWT.NONE);
        l.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));        

        fWorkflowCombo= new DecoratedCombo(parent, SWT.READ_ONLY, 4);
        toolkit.adapt(fWorkflowCombo.getCombo());
        fWorkflowCombo.getLayoutControl().setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        
        fWorkflowCombo.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                if (element instanceof WFWorkflow) {
                    String name= ((WFWorkflow)element).getName();
                    // A missing or blank name falls back to the identifier, so every workflow
                    // entry shows some text.
                    if (name == null || "".equals(name.trim())) { //$NON-NLS-1$
                        name= ((WFWorkflow)element).getIdentifier();
                    }
                    return name;
                }
                else if (element instanceof String) {
                    // The none entry is a plain String and is shown as itself.
                    return (String)element;
                }
                return null;
            }
        });
        fWorkflowCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                Object value= fWorkflowCombo.getValue();
                // Stays null when the none entry is chosen, so choosing it clears the binding's
                // workflow id.
                String element= null;
                if (value instanceof WFWorkflow) {
                    element= ((WFWorkflow)value).getIdentifier();
                }
                // Only a real change touches the binding and marks the editor dirty, so choosing
                // the workflow already bound leaves the editor clean.
                if (fBinding != null && !AspectEditorUtil.equals(element, fBinding.getWorkflowId())) {
                    fBinding.setWorkflowId(element);
                    setDirty();
                }
            }
        });
        // Fills the combo from whatever workflows readElements has loaded so far.
        updateValueSet();
    }
    
    
    /**
     * Adding is disabled: bindings come from readElements, one for each type category, not from
     * entries the user creates.
     */
    protected boolean canAdd() {
        return false;
    }

    
    protected ModeledElement createNewElement() {
        return null;
    }

    
    protected void inputChanged(ModeledElement newElement) {
        fBinding= (WorkflowBinding) newElement;
        // The value set is rebuilt first so the lookup below and the combo both use the current
        // fExistingWorkflows.
        updateValueSet();
        // Selects the workflow whose identifier equals the binding's workflow id; with no binding,
        // no workflow id or no match, the none entry is selected instead.
        if (fBinding != null) {
            for (WFWorkflow w :fExistingWorkflows) {
                if (w.getIdentifier().equals(fBinding.getWorkflowId())) {
                    fWorkflowCombo.setValue(w);
                    return;
                }
            }
        }
        fWorkflowCombo.setValue(NONE);
    }
    
    private void updateValueSet() {
        List<Object> valueSet = new ArrayList<Object>(fExistingWorkflows);
        // NONE always sits at index 0, ahead of the sorted workflows.
        valueSet.add(0, NONE);
        fWorkflowCombo.setValueSet(valueSet.toArray());
    }
    
    private Set<WFWorkflow> readExistingWorkflows() {
        // The workflow configuration may be absent, in which case the set below starts empty.
        ModelElement workflowElement= getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflow"); //$NON-NLS-1$
        if (workflowElement != null) {
            return new HashSet<WFWorkflow>(WorkflowManager.readWorkflows(workflowElement));
        }
        // Mutable, so readElements can add placeholders for bound workflows even when no
        // workflow configuration exists.
        return new HashSet<WFWorkflow>();
    }

    
    protected void doDispose() {
    }

    
    protected List<? extends ModeledElement> readElements(ModelElement configurationElement) {
        // read workflows
        Set<WFWorkflow> workflows = readExistingWorkflows();
        // read type categories
        List<TypeCategory> categories= TypeManager.readTypeCategories(getSite().
                getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes")); //$NON-NLS-1$
        // read workflow bindings
        List<WorkflowBinding> bindings= new ArrayList<WorkflowBinding>(WorkflowBindingManager.readWorkflowBindings(configurationElement));
        // Gives every type category a binding: a stored binding for the category gets the
        // category's display name, and a category without one gets a new binding with no workflow.
        // For example, categories A and B with only A bound yields A's binding plus a new unbound
        // B. Bindings for unknown categories are kept unchanged.
        for (TypeCategory cat : categories) {
            boolean found= false;
            for (WorkflowBinding b :bindings) {
                if (b.getCategoryId().equals(cat.getIdentifier())) {
                    found= true;
                    b.setDisplayName(AspectEditorUtil.getTypeCategoryDisplayName(cat));
                    break;
                }
            }
            if (!found) {
                // add missing binding to display local categories
                bindings.add(new WorkflowBinding(cat.getIdentifier(), null, AspectEditorUtil.getTypeCategoryDisplayName(cat)));
            }
        }
        // A bound workflow id that matches no configured workflow gets a placeholder workflow with
        // that id, so inputChanged can still find and select it in the combo.
        for (WorkflowBinding b :bindings) {
            if (b.getWorkflowId() != null) {
                boolean found = false;
                for (WFWorkflow w :workflows) {
                    if (b.getWorkflowId().equals(w.getIdentifier())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                	// adding a workflow in case it does not exist but is bound anyway
                    workflows.add(new WFWorkflow.NonexistenWFWorkflow(b.getWorkflowId(),b.getWorkflowId(),null,null));
                }
            }
        }
        // Sorted by category id with the ICU locale-sensitive collator, not by display name.
        Collections.sort(bindings, new Comparator<WorkflowBinding>() {
            public int compare(WorkflowBinding o1, WorkflowBinding o2) {
                return Collator.getInstance().compare(o1.getCategoryId(), o2.getCategoryId());
            }
        });
        // The set is copied to a list and sorted, so the combo order does not depend on hash
        // iteration order.
        fExistingWorkflows= new ArrayList<WFWorkflow>(workflows);
        Collections.sort(fExistingWorkflows, new AspectEditorUtil.WorkflowComparator());
        return bindings;
    }

    
    protected IAspectMessageProvider getMessageProvider() {
        return MESSAGE_PROVIDER;
    }

}
