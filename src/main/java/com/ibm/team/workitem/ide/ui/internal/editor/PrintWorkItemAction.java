/*
 * Action that prints the current editor, doing something only when that editor is a
 * WorkItemEditor.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

public class PrintWorkItemAction extends Action {

    private IEditorPart fEditor;

    public void run() {
        if (fEditor instanceof WorkItemEditor) {
            WorkItemEditor wiEditor = (WorkItemEditor) fEditor;
            wiEditor.doPrint();
        }
    }

    /**
     * Setting the editor also asks a WorkItemEditor to refresh whether printing is enabled.
     */
    public void setEditor(IEditorPart editor) {
        fEditor = editor;
        if (fEditor instanceof WorkItemEditor) {
            ((WorkItemEditor)fEditor).updatePrintEnablement();
        }
    }
}
