/*
 * Creates a providers aspect editor for any requested aspect; the process aspect id is not passed
 * on to the editor.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.providers;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

public class ProvidersAspectEditorFactory implements IProcessAspectEditorFactory {

	public ProvidersAspectEditorFactory() {
	}

	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		return new ProvidersAspectEditor();
	}

}
