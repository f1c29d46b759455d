/*
 * Creates a presentation aspect editor; the aspect id passed in is ignored, so every id gets the
 * same kind of editor.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.queries;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

public class PresentationAspectEditorFactory implements IProcessAspectEditorFactory {

	@Override
	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		return new PresentationAspectEditor();
	}
	
	

}
