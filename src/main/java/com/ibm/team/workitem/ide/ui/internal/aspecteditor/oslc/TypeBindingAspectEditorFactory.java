package com.ibm.team.workitem.ide.ui.internal.aspecteditor.oslc;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

/**
 * Factory that provides editors for the Type Bindings process aspect.
 */
public class TypeBindingAspectEditorFactory implements IProcessAspectEditorFactory {

	/**
	 * Public constructor for the factory.
	 */
	public TypeBindingAspectEditorFactory() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.ide.ui.IProcessAspectEditorFactory#createProcessAspectEditor(java.lang.String)
	 */
	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		// The aspect id is passed on unchanged so the editor knows which process aspect it edits.
		return new TypeBindingAspectEditor(processAspectId);
	}
	
}
