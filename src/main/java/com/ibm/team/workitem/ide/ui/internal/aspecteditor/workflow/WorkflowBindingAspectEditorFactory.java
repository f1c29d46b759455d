/*
 * Creates the workflow binding aspect editor, passing the requested aspect id through as its data
 * id.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

public class WorkflowBindingAspectEditorFactory implements IProcessAspectEditorFactory 
{
    public ProcessAspectEditor createProcessAspectEditor(String aspectId) {
        return new WorkflowBindingAspectEditor(aspectId);
    }
}
