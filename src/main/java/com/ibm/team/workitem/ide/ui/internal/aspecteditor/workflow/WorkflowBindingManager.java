/*
 * Converts workflow bindings between the process configuration model and a memento. Reading walks
 * the direct children of a configuration element and keeps only workItemCategoryBinding entries
 * that carry both a category and a workflow attribute. Writing emits one such child per complete
 * binding. After that child it adds an error child whenever the bound workflow is missing from the
 * supplied workflows or is a placeholder for a nonexistent one.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class WorkflowBindingManager {
    
    private static final String WORKITEMCATEGORYBINDING = "workItemCategoryBinding"; //$NON-NLS-1$
    private static final String WORKITEMCATEGORYID = "workItemCategoryId"; //$NON-NLS-1$
    private static final String WORKFLOWID = "workflowId"; //$NON-NLS-1$
    
    public static final String WORKFLOW_BINDING_CONFIGURATION = "com.ibm.team.workitem.configuration.workflowBinding"; //$NON-NLS-1$
    
    /**
     * A null element yields an empty list; bindings read here get no display name, so their
     * getName falls back to the inherited name.
     */
    public static List<WorkflowBinding> readWorkflowBindings(ModelElement configurationElement) {
        List<WorkflowBinding> bindings = new ArrayList<WorkflowBinding>();
        if(configurationElement != null) {
            for(ModelElement element : configurationElement.getChildElements()) {
                if(WORKITEMCATEGORYBINDING.equals(element.getName())) {
                    String category = element.getAttribute(WORKITEMCATEGORYID);
                    String workflow = element.getAttribute(WORKFLOWID);
                    if(category != null && workflow != null) {
                        bindings.add(new WorkflowBinding(category, workflow, null));
                    }
                }
            }
        }
        
        return bindings;
    }
    
    public static void writeWorkflowBindings(IMemento memento, List<WorkflowBinding> workflowBindings, List<WFWorkflow> existingWorkflows) {
        for (WorkflowBinding binding : workflowBindings) {
            if (binding.getCategoryId() != null && binding.getWorkflowId() != null) {
                IMemento b = memento.createChild(WORKITEMCATEGORYBINDING);
                b.putString(WORKITEMCATEGORYID, binding.getCategoryId());
                b.putString(WORKFLOWID, binding.getWorkflowId());
                // Validation does not block writing: the binding child is already written, and a
                // failing status only adds a sibling error child holding the message.
                IStatus status = validate(binding, existingWorkflows);
                if (!status.isOK()) {
                    IMemento error = memento.createChild("error");
                    error.putString("message", status.getMessage());
                }
            }
        }
    }

    /**
     * Takes the first workflow whose id equals the binding's workflow id; a match that is a
     * nonexistent-workflow placeholder and no match at all both give the same ERROR status naming
     * the workflow and the category.
     */
    private static IStatus validate(WorkflowBinding binding, List<WFWorkflow> existingWorkflow) {
        for (WFWorkflow workflow : existingWorkflow) {
            if (binding.getWorkflowId().equals(workflow.getId())) {
                if (workflow instanceof WFWorkflow.NonexistenWFWorkflow) {
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.WorkflowBindingManager_INEXISTENT_WORKFLOW_BINDING, binding.getWorkflowId(), binding.getCategoryId())); //$NON-NLS-1$
                }
                return Status.OK_STATUS;
            }
        }
        return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.WorkflowBindingManager_INEXISTENT_WORKFLOW_BINDING, binding.getWorkflowId(), binding.getCategoryId())); //$NON-NLS-1$
    }
}
