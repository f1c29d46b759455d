/*
 * Removes the selected link references from the work item's working copy when the action runs. The
 * private check canRun decides enablement for update, setEnabled and run alike. It requires that
 * the provider's input resolves to a working copy and that the selection is non-empty and
 * structured. Every selected element must also be an IReference whose end point descriptor is
 * known and user-deletable. run checks again just before it removes each reference through the
 * working copy's reference list.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.links;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInputProvider;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IInputSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.texteditor.IUpdate;

public class DeleteLinkAction extends Action implements IUpdate {
    private final IInputSelectionProvider fInputProvider;
    private final WorkItemEditorInputProvider fEditorInput;
    
    public DeleteLinkAction(IInputSelectionProvider inputProvider, WorkItemEditorInputProvider editorInput) {
        fInputProvider= inputProvider;
        fEditorInput= editorInput;
        setText(Messages.LinkHelper_REMOVE);
        // Calling update here makes the enabled state match the selection as it stands when the
        // action is built.
        update();
    }

    public void update() {
        // This goes to super.setEnabled directly, so the overridden setEnabled below is bypassed
        // and canRun alone decides.
        super.setEnabled(canRun());
    }
    
    /**
     * Callers can disable the action but cannot force it on: setEnabled(true) with an empty
     * selection still leaves it disabled, because canRun is false.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled && canRun());
    }

    /**
     * A single bad element disables the whole action. For example, a selection holding one
     * reference and one link-type header (an IEndPointDescriptor) fails the IReference test, so
     * nothing is deleted.
     */
    private boolean canRun() {
        ISelection selection= fInputProvider.getSelection();
        if (selection.isEmpty())
            return false;
        WorkItemWorkingCopy input= getInput();
        if (input != null) {
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection structuredSelection= (IStructuredSelection)selection;
                for (Iterator<?> iter= structuredSelection.iterator(); iter.hasNext();) {
                    Object object= iter.next();
                    if (!(object instanceof IReference))
                        return false;
                    // For an IReference this looks up the descriptor from the link type registry,
                    // and null means the reference's link type is unknown.
                    IEndPointDescriptor referenceType = findReferenceType(object);
                    if (referenceType == null)
                        return false;
                    if (!WorkItemLinkTypes.isUserDeletable(referenceType))
                    	return false;
                }
            } else
                return false;
        } else
            return false;
        return true;
    }
    
    private IEndPointDescriptor findReferenceType(Object element) {
        if (element instanceof IEndPointDescriptor)
            return (IEndPointDescriptor)element;
        if (element instanceof IReference)
            return WorkItemLinkTypes.getEndPointDescriptor((IReference)element);
        return null;
    }

    public void run() {
        // The selection may have changed since the last update. Checking again here also ensures
        // that the selection is an IStructuredSelection before the cast below.
        if (!canRun())
            return;
        WorkItemWorkingCopy input= getInput();
        
        if (input != null) {
            IStructuredSelection selection= (IStructuredSelection)fInputProvider.getSelection();
            Iterator<?> iter= selection.iterator();
            while (iter.hasNext()) {
                Object next= iter.next();
                // canRun has already required every element to be an IReference, and this check
                // keeps the cast from throwing if that changes.
                if (next instanceof IReference) {
    				input.getReferences().remove((IReference) next);
    			}
            }
        }
    }

    /**
     * Accepts either a working copy directly or an editor-input provider, whose editor input
     * yields the working copy. Any other input returns null, which keeps the action disabled.
     */
    private WorkItemWorkingCopy getInput() {
        Object input= fInputProvider.getInput();
        if (input instanceof WorkItemWorkingCopy)
            return (WorkItemWorkingCopy)input;
        if (input instanceof WorkItemEditorInputProvider) {
            WorkItemEditorInputProvider provider = (WorkItemEditorInputProvider)input;
            WorkItemEditorInput editorInput= provider.getInput();
            return editorInput.getWorkingCopy();
        }
        return null;
    }
}
