/*
 * Supplies the process aspect editor factory by creating an EditorIdBindingAspectEditor for the
 * given process aspect id.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

public class EditorIdBindingAspectEditorFactory implements IProcessAspectEditorFactory {
    public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
        return new EditorIdBindingAspectEditor(processAspectId);
    }
}
