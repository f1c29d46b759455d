// Stand-in for the team platform's new work item wizard (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;
import com.ibm.team.workitem.rcp.ui.internal.actions.NewWorkItemAction;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Chooses the project area and the type of a new work item; finishing creates it (set up by the
 * operation given, if any) and opens it in the work item editor.
 */
public abstract class NewWorkItemWizard extends Wizard implements INewWizard, INewWorkItemWizardContext {

	private final WorkItemOperation fOperation;
	private IProjectAreaHandle fProjectArea;
	private IWorkItemType fType;

	public NewWorkItemWizard(WorkItemOperation operation) {
		fOperation = operation;
		setWindowTitle("New Work Item"); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		if (fProjectArea == null && selection != null && selection.getFirstElement() instanceof IProjectAreaHandle)
			fProjectArea = (IProjectAreaHandle) selection.getFirstElement();
		List<IProjectAreaHandle> areas = getAvailableProjectAreas();
		if (fProjectArea == null && areas.size() == 1)
			fProjectArea = areas.get(0);
	}

	@Override
	public void addPages() {
		addPage(new SelectProjectAreaWizardPage(this));
		addPage(new SelectWorkItemTypeWizardPage(this));
	}

	@Override
	public boolean canFinish() {
		return fProjectArea != null && fType != null;
	}

	@Override
	public boolean performFinish() {
		NewWorkItemAction.createWorkItem(fProjectArea, fType, fOperation);
		return true;
	}

	public IProjectAreaHandle getProjectArea() {
		return fProjectArea;
	}

	public void setProjectArea(IProjectAreaHandle projectArea) {
		if (fProjectArea == null || projectArea == null || !fProjectArea.sameItemId(projectArea))
			fType = null;
		fProjectArea = projectArea;
	}

	public List<IProjectAreaHandle> getAvailableProjectAreas() {
		return ProjectAreaPicker.getAllConnectedProjectAreas(false);
	}

	public IWorkItemType getType() {
		return fType;
	}

	public String getTypeId() {
		return fType == null ? null : fType.getIdentifier();
	}

	public void setType(IWorkItemType type) {
		fType = type;
	}
}
