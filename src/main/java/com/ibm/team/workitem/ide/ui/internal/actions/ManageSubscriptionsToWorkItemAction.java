/*
 * Lets the user edit the subscribers of the selected work items in one dialog and applies the same
 * change to each item. editSubscriptions receives the items grouped by repository, refuses more
 * than one repository, shows the dialog, keeps its result in fSubscriptions and hands on to the
 * superclass only when the user confirms with changes. editSubscriptionToWorkItem then applies
 * that stored result to one item's subscriptions.
 */
package com.ibm.team.workitem.ide.ui.internal.actions;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.workitem.common.model.ISubscriptions;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.SubscriptionEditorDialog;
import com.ibm.team.workitem.ide.ui.internal.editor.SubscriptionInfoSet;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbench;

/**
 * Action to manage the subscriptions to work items.
 */
public class ManageSubscriptionsToWorkItemAction extends
		AbstractSubscriptionWorkItemAction {

	/**
	 * Result of the last dialog, shared by both methods; editSubscriptionToWorkItem reads it, so
	 * it must be set by editSubscriptions first.
	 */
	private SubscriptionInfoSet fSubscriptions;

	@Override
	protected void editSubscriptions(Map<ITeamRepository, List<IWorkItemHandle>> items) {
		IWorkbench workBench = WorkItemIDEUIPlugin.getDefault().getWorkbench();

		if (workBench == null || workBench.getActiveWorkbenchWindow() == null) {
			return;
		}
		
		//Manage Subscriptions is not supported for multi-origin
		if (items.keySet().size() > 1) {
			MessageDialog.openInformation(workBench.getActiveWorkbenchWindow()
					.getShell(), "Manage Subscriptions", //$NON-NLS-1$
					"Cannot manage subscriptions for work items in multiple repositories"); //$NON-NLS-1$
			return;
		}

		// With the multi-repository case rejected, this is the map's only entry: its repository
		// and its work items.
		Map.Entry<ITeamRepository, List<IWorkItemHandle>> first = items.entrySet().iterator().next();
		
		SubscriptionEditorDialog dialog = new SubscriptionEditorDialog(workBench
			.getActiveWorkbenchWindow().getShell(), first.getKey(), first.getValue());
		int result = dialog.open();
		fSubscriptions = dialog.getResult();
		// Cancel, no result or a result without changes ends the action with nothing applied.
		if (result != IDialogConstants.OK_ID || fSubscriptions == null
				|| !fSubscriptions.hasChanges()) {
			return;
		}

		super.editSubscriptions(items);
	}

	@Override
	protected boolean editSubscriptionToWorkItem(IWorkItem item, ISubscriptions subscriptions) {
		boolean changes = false;

		// Remove the unsubscribed contributors
		Iterator<IContributor> iter = fSubscriptions.getRemoved().iterator();
		while (iter.hasNext()) {
			IContributor subscriber = iter.next();
			if (subscriptions.contains(subscriber)) {
				subscriptions.remove(subscriber);
				changes = true;
			}
		}

		// Add the new subscribers
		iter = fSubscriptions.getAdded().iterator();
		while (iter.hasNext()) {
			IContributor subscriber = iter.next();
			if (!subscriptions.contains(subscriber)) {
				subscriptions.add(subscriber);
				changes = true;
			}
		}

		// Add the subscribers assigned to all work items
		iter = fSubscriptions.getAssignedToAll().iterator();
		while (iter.hasNext()) {
			IContributor subscriber = iter.next();
			if (!subscriptions.contains(subscriber)) {
				subscriptions.add(subscriber);
				changes = true;
			}
		}
		return changes;
	}

}
