// Stand-in for the team platform's action delegate adapter (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.actions;

public class ActionDelegateAdapter extends org.eclipse.jface.action.Action {

    // Stand-in: an action that runs an action delegate, handing it the selection given to the action.
    private final org.eclipse.ui.IActionDelegate fDelegate;

    public ActionDelegateAdapter(org.eclipse.ui.IActionDelegate delegate, org.eclipse.ui.IWorkbenchPart part) {
        fDelegate = delegate;
        if (delegate instanceof org.eclipse.ui.IObjectActionDelegate)
            ((org.eclipse.ui.IObjectActionDelegate) delegate).setActivePart(this, part);
    }

    public void setSelection(org.eclipse.jface.viewers.ISelection selection) {
        fDelegate.selectionChanged(this, selection);
    }

    @Override
    public void run() {
        fDelegate.run(this);
    }
}
