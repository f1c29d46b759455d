/*
 * Reverses subscribing: it reuses the inherited current user and removes that user from each work
 * item's subscribers when present, returning true only if something was removed.
 */
package com.ibm.team.workitem.ide.ui.internal.actions;

import com.ibm.team.workitem.common.model.ISubscriptions;
import com.ibm.team.workitem.common.model.IWorkItem;

public class UnSubscribeToWorkItemAction extends SubscribeToWorkItemAction {

	protected boolean editSubscriptionToWorkItem(IWorkItem workItem, ISubscriptions subscriptions) {
		if (fCurrentUser != null && subscriptions.contains(fCurrentUser)) {
			subscriptions.remove(fCurrentUser);
			return true;
		}
		return false;
	}
}
