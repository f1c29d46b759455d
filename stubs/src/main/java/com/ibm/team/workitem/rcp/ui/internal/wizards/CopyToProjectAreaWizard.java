// Stand-in for the team platform's copy to project area wizard (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.Wizard;

public abstract class CopyToProjectAreaWizard extends Wizard {

    /**
     * Moves the selected work item to another project area of its repository that the user
     * chooses: the work item (a working copy) then belongs to that project area and is moved when
     * it is saved.
     */
    public static class CopyToProjectAreaAction extends Action {

        private com.ibm.team.workitem.common.model.IWorkItem fWorkItem;

        public void selectionChanged(org.eclipse.jface.action.IAction action, org.eclipse.jface.viewers.ISelection selection) {
            Object element = selection instanceof org.eclipse.jface.viewers.IStructuredSelection ? ((org.eclipse.jface.viewers.IStructuredSelection) selection).getFirstElement() : null;
            fWorkItem = element instanceof com.ibm.team.workitem.common.model.IWorkItem ? (com.ibm.team.workitem.common.model.IWorkItem) element : null;
            setEnabled(fWorkItem != null);
        }

        public void run(org.eclipse.jface.action.IAction action) {
            if (fWorkItem == null)
                return;
            org.eclipse.swt.widgets.Shell shell = org.eclipse.ui.PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            java.util.List<Object> areas = new java.util.ArrayList<Object>();
            for (com.ibm.team.process.common.IProjectAreaHandle area : com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker.getAllConnectedProjectAreas(false))
                if (area.getOrigin() == fWorkItem.getOrigin() && !area.sameItemId(fWorkItem.getProjectArea()))
                    areas.add(area);
            org.eclipse.ui.dialogs.ElementListSelectionDialog dialog = new org.eclipse.ui.dialogs.ElementListSelectionDialog(shell,
                    new com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker.ProjectAreaLabelProvider(java.util.Collections.emptyList()));
            dialog.setTitle("Move to Project Area"); //$NON-NLS-1$
            dialog.setMessage("Select the project area:"); //$NON-NLS-1$
            dialog.setElements(areas.toArray());
            if (dialog.open() == org.eclipse.jface.window.Window.OK && dialog.getFirstResult() != null) {
                ((com.ibm.team.repository.common.model.Auditable) fWorkItem).setProperty(com.ibm.team.workitem.common.model.IWorkItem.PROJECT_AREA_PROPERTY,
                        ((com.ibm.team.repository.common.IItem) dialog.getFirstResult()).getItemHandle());
            }
        }
    }
}
