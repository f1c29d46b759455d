/*
 * A work item operation, built with the full item profile, that after its commit step schedules a
 * UI job asking the user whether to look for work items similar to the one just saved. On a yes it
 * shows work items related to the first working copy in the workbench window of the part passed to
 * the constructor. That part supplies both the dialog's shell and the results window, so the
 * constructor rejects a null part.
 */
package com.ibm.team.workitem.ide.ui.internal.integration;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.QueriesUI;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Work item operation for initialize new work items.  Searches related work items
 * after saving.
 */
public abstract class InitializeWorkItemOperation extends WorkItemOperation {

	/**
	 * Non-null by the constructor's assertion; read later inside the job, after the constructor
	 * and commit have returned.
	 */
	private IWorkbenchPart fPart;
	
	public InitializeWorkItemOperation(String label, IWorkbenchPart part) {
		super(label, IWorkItem.FULL_PROFILE);
		// Fails at construction rather than with a null dereference later inside the UI job.
		Assert.isTrue(part != null);
		fPart = part;
	}

	@Override
	protected void commit(final WorkItemWorkingCopy[] workingCopies,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// The question and the search run in a scheduled job rather than directly in commit.
		Job searchJob = new FoundationUIJob(Messages.CreateWorkItemAction_SEARCH_SIMILAR_WORKITEMS) {

			@Override
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				if (MessageDialog.openQuestion(fPart.getSite().getShell(), Messages.CreateWorkItemAction_NEW_WORKITEM, Messages.CreateWorkItemAction_CREATE_AND_SEARCH_SIMILAR)) {
					// Only the first working copy is searched, so the array must hold at least one
					// entry once the user answers yes.
					search(workingCopies[0]);
				}
				return Status.OK_STATUS;
			}
			
		};
		// As a system job it is kept out of the normal progress views.
		searchJob.setSystem(true);
		searchJob.schedule();
	}

	/** Shows the work items similar to the new work item, in the part's window. */
	protected void search(WorkItemWorkingCopy workingCopy) {
		QueriesUI.showRelatedWorkItems(fPart.getSite().getWorkbenchWindow(), workingCopy);
	}
}
