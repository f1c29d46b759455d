/*
 * Reuses the test-based initialization but constructs with searchOnly set to true and overrides
 * search. search captures the working copy's work item and schedules a system job whose
 * runProtectedInUI body passes it to QueriesUI.showRelatedWorkItems with the workbench window of
 * the action's part.
 */
package com.ibm.team.workitem.ide.ui.internal.integration;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.QueriesUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class FindSimilarWorkItemsFromTest extends CreateWorkItemFromTest {

	public FindSimilarWorkItemsFromTest() {
		super(true);
	}
	
	/*
	* (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.integration.CreateWorkItemAction#search(com.ibm.team.workitem.client.WorkItemWorkingCopy)
	 */
	protected void search(WorkItemWorkingCopy workingCopy) {
		// Read once when search is called; the job uses this captured item even though it runs
		// later.
		final IWorkItem workItem = workingCopy.getWorkItem();
		Job findSimilarWorkItemsJob = new FoundationUIJob(Messages.FindSimilarWorkItemsFromTest_SEARCH_SIMILAR_WORKITEMS) {
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				// getPart() is read when the job runs, not when it is scheduled.
				QueriesUI.showRelatedWorkItems(getPart().getSite().getWorkbenchWindow(), workItem);
				return Status.OK_STATUS;
			}
		};
		// A system job is kept out of the progress views by default, and schedule returns at once,
		// so search does not wait for the result.
		findSimilarWorkItemsJob.setSystem(true);
		findSimilarWorkItemsJob.schedule();
	}
	
}
