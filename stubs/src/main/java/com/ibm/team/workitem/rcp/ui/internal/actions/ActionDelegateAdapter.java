// Stand-in for the team platform's action delegate adapter (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.actions;

public class ActionDelegateAdapter extends org.eclipse.jface.action.Action {
}
