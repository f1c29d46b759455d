/*
 * Holds one pairing of a work item category id with a workflow id, plus an optional display name;
 * the category id doubles as the element's identifier, and the workflow id and name can be
 * replaced after construction.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;

/**
 * A binding between a work item category and a workflow.
 *
 */
public class WorkflowBinding extends ModeledElement {

    private String fCategoryId;
    private String fWorkflowId;
    private String fDisplayName;

    public WorkflowBinding(String typeCategoryId, String workflowId, String displayName) {
        this.fCategoryId = typeCategoryId;
        this.fWorkflowId = workflowId;
        this.fDisplayName = displayName;
    }
    
    public String getIdentifier() {
        return fCategoryId;
    }

    public String getName() {
        // A null or whitespace-only display name falls back to the inherited name, so a blank
        // label is never returned from here.
        if (fDisplayName != null && !"".equals(fDisplayName.trim())) {  //$NON-NLS-1$
            return fDisplayName;
        }
        return super.getName();
    }

    public void setDisplayName(String name) {
        this.fDisplayName = name;
    }
    
    public void setWorkflowId(String workflowId) {
        this.fWorkflowId = workflowId;
    }
    
    public String getCategoryId() {
        return this.fCategoryId;
    }
    
    public String getWorkflowId() {
        return this.fWorkflowId;
    }
}
