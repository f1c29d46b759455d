/*
 * Context type for the work item editor whose constructor names "context_type_all" as its parent
 * context type id.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.templates;

public class WorkItemContextType extends AllContextType {
	
	public WorkItemContextType() {
    	setSuperContextId("context_type_all"); //$NON-NLS-1$
    }
	
	/**
	 * The context type id
	 */
	public static final String ID_WORKITEM_EDITOR = "context_type_workitem_editor"; //$NON-NLS-1$
}
