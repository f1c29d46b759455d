/*
 * Creates a WorkflowAspectEditor and passes the given process aspect id on as the editor's data
 * id.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

/**
 * Provides a way to create workflow aspect editor.
 */
public class WorkflowAspectEditorFactory implements IProcessAspectEditorFactory {

	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		return new WorkflowAspectEditor(processAspectId);
	}

}
