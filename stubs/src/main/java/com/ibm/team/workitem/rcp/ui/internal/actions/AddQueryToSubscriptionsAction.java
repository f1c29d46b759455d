// Stand-in for the team platform's add query to subscriptions action (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.actions;

public class AddQueryToSubscriptionsAction extends org.eclipse.jface.action.Action {
}
