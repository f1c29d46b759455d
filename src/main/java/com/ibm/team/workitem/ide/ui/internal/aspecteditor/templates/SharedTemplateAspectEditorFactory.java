/*
 * Creates a new SharedTemplateAspectEditor for every requested process aspect id, passing the id
 * through.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.templates;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

public class SharedTemplateAspectEditorFactory implements IProcessAspectEditorFactory {

	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		return new SharedTemplateAspectEditor(processAspectId);
	}
}
