// Stand-in for the team platform's new work item action (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewWorkItemAction extends org.eclipse.jface.action.Action {

	/**
	 * Creates a work item of the type in the background, lets the operation (may be null) set it up,
	 * and opens it in the work item editor (an unsaved one for the user to finish).
	 */
	public static void createWorkItem(final com.ibm.team.process.common.IProjectAreaHandle projectArea, final IWorkItemType type, final WorkItemOperation operation) {
		Job job = new Job("Creating work item") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					IWorkItemClient client = client(type);
					IWorkItemHandle workItem = operation != null ? operation.run(type, monitor) : client.getWorkItemWorkingCopyManager().connectNew(type, monitor);
					com.ibm.team.workitem.client.WorkItemWorkingCopy copy = client.getWorkItemWorkingCopyManager().getWorkingCopy(workItem);
					final Object item = copy != null ? copy.getWorkItem() : workItem;
					if (PlatformUI.isWorkbenchRunning()) {
						PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
							IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							if (window != null && window.getActivePage() != null)
								WorkItemUI.openEditor(window.getActivePage(), item);
						});
					}
					return Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "team.platform.stubs", e.getMessage(), e); //$NON-NLS-1$
				}
			}
		};
		job.setUser(true);
		job.schedule();
	}

	private static IWorkItemClient client(IWorkItemType type) {
		return (IWorkItemClient) ((ITeamRepository) type.getProjectArea().getOrigin()).getClientLibrary(IWorkItemClient.class);
	}
}
