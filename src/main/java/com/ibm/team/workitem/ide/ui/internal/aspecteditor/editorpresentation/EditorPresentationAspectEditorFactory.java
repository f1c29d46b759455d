/*
 * Creates an EditorPresentationAspectEditor for each requested process aspect, passing the aspect
 * id through as the editor's data id.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

public class EditorPresentationAspectEditorFactory implements IProcessAspectEditorFactory {

	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		return new EditorPresentationAspectEditor(processAspectId);
	}

}
