/*
 * Creates a quick information aspect editor for the given aspect id, which becomes the editor's
 * configuration data id.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.quickinformation;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

/**
 * Factory for the quickinformation aspect editor.
 *
 */
public class QuickinformationAspectEditorFactory implements
		IProcessAspectEditorFactory {

	/**
	 * Constructor.
	 */
	public QuickinformationAspectEditorFactory() {
	}
	
	/**
	 * Each call builds a new editor; the editor's constructor is package-private, so code outside
	 * this package obtains editors through this factory.
	 */
	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		return new QuickinformationAspectEditor(processAspectId);
	}

}
