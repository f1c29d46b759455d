// Stand-in for the team platform's light weight work item creator (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

public interface ILightWeightWorkItemCreator {

	/** The form that makes a new work item in a dialog (the plug-in adapts the creation context to one). */
	void setValidationListener(IValidationListener listener);

	/** Prepares a new work item for the context; an error or cancel status stops the dialog. */
	org.eclipse.core.runtime.IStatus init(LightweightWorkItemCreationContext context, org.eclipse.core.runtime.IProgressMonitor monitor);

	org.eclipse.swt.widgets.Control createContent(org.eclipse.swt.widgets.Composite parent);

	/** Saves the new work item. */
	org.eclipse.core.runtime.IStatus save(org.eclipse.core.runtime.IProgressMonitor monitor);

	/** The saved work item (only after a save that went well). */
	com.ibm.team.workitem.common.model.IWorkItemHandle getCreatedWorkItem();
}
