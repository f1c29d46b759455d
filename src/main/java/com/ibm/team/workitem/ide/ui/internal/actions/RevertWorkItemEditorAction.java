/*
 * Menu or toolbar action that reverts a work item editor, discarding its current edits through
 * doRevert. Progress is shown in the active workbench window. It works only after setEditor has
 * been given a WorkItemEditor; otherwise run does nothing.
 */
package com.ibm.team.workitem.ide.ui.internal.actions;

import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditor;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class RevertWorkItemEditorAction extends Action {

    /**
     * Target editor. It stays null until setEditor is called, and while null, run is a no-op.
     */
    private IEditorPart fEditor;

    public RevertWorkItemEditorAction(String string, String toolTip, String actionId, ImageDescriptor image) {
        setText(string);
        setToolTipText(toolTip);
        setActionDefinitionId(actionId);
        setImageDescriptor(image);        
    }
    
    public void run() {
        if (fEditor instanceof WorkItemEditor) {
            IProgressService ps = PlatformUI.getWorkbench().getProgressService();
            try {
                // runInUI runs doRevert on the UI thread while showing progress and blocking the
                // window. The null scheduling rule means no resource lock is taken.
                ps.runInUI(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        ((WorkItemEditor)fEditor).doRevert(monitor);
                    }

                }, null);
            } catch (InvocationTargetException x) {
                // Failures thrown by doRevert arrive wrapped in InvocationTargetException. Both
                // failure kinds are logged under the same message, and the user sees no dialog.
                WorkItemIDEUIPlugin.getDefault().log(Messages.RevertWorkItemEditorAction_ERROR_RETRIEVING_EDITOR, x);
            } catch (InterruptedException x) {
                WorkItemIDEUIPlugin.getDefault().log(Messages.RevertWorkItemEditorAction_ERROR_RETRIEVING_EDITOR, x);
            }
        }
    }

    public void setEditor(IEditorPart editor) {
        fEditor = editor;
    }
}
