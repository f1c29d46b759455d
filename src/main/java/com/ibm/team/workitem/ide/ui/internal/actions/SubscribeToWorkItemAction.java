/*
 * Subscribes the logged-in user to the given work items through the superclass's
 * subscription-editing flow. editSubscriptionToRepo records the current contributor for each
 * repository before delegating, and editSubscriptionToWorkItem then adds that user where missing,
 * returning whether anything changed.
 */
package com.ibm.team.workitem.ide.ui.internal.actions;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.ISubscriptions;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.eclipse.core.runtime.IProgressMonitor;

public class SubscribeToWorkItemAction extends AbstractSubscriptionWorkItemAction {

    /**
     * Set per repository before delegating; the unsubscribe subclass reads it too.
     */
    protected IContributor fCurrentUser;


	/**
	 * Repositories that are not logged in are skipped entirely.
	 */
	protected void editSubscriptionToRepo(ITeamRepository repo, WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) {
		if (!repo.loggedIn()) return;
   	    fCurrentUser= repo.loggedInContributor();
		super.editSubscriptionToRepo(repo, workingCopies, monitor);
	}

	protected boolean editSubscriptionToWorkItem(IWorkItem workItem, ISubscriptions subscriptions) {
		// Returns false when the user is already subscribed, so that work item counts as
		// unchanged.
		if (fCurrentUser != null && !subscriptions.contains(fCurrentUser)) {
			subscriptions.add(fCurrentUser);
			return true;
		}
		return false;
	}
}
