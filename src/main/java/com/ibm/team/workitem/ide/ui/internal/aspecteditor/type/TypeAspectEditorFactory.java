/*
 * Supplies a new TypeAspectEditor bound to the given process aspect id whenever the process
 * framework asks for one.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

/**
 * A factory for creating the Type Aspect editor.
 */
public class TypeAspectEditorFactory implements IProcessAspectEditorFactory {
    /**
     * Each call builds a fresh editor; nothing is cached or shared.
     */
    public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
    	return new TypeAspectEditor(processAspectId);
    }
}
