/*
 * Creates a new EmailTemplatesAspectEditor for each requested aspect ID and passes the ID through,
 * so the editor can write it as the "id" attribute when it saves.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.emailtemplates;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

public class EmailTemplatesAspectEditorFactory implements IProcessAspectEditorFactory {
	
	/**
	 * @see com.ibm.team.process.ide.ui.IProcessAspectEditorFactory#createProcessAspectEditor(java.lang.String)
	 */
	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		
		return new EmailTemplatesAspectEditor(processAspectId);
	}

}
