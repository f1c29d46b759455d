/*
 * Hands the process framework a new enumeration aspect editor for each request, passing the aspect
 * id straight through.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

/**
 * Factory for the enumeration aspect editor.
 */
public class EnumerationAspectEditorFactory implements IProcessAspectEditorFactory {

	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		return new EnumerationAspectEditor(processAspectId);
	}
}
