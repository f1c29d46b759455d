/*
 * Creates a predefined query editor for each request, passing the process aspect id on to the
 * editor and its query manager.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.queries;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

public class PredefinedQueryAspectEditorFactory implements IProcessAspectEditorFactory {
	
	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		return new PredefinedQueryAspectEditor(processAspectId);
	}
	
}
