// Stand-in for the team platform's add query to subscriptions action (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.actions;

public class AddQueryToSubscriptionsAction extends org.eclipse.jface.action.Action implements org.eclipse.ui.IObjectActionDelegate {

    /*
     * Stand-in: subscribing to the feed of a saved query. The platform's feed reader is not part of
     * the stand-in, so the subscriptions (feed addresses of the queries) are kept for the session and
     * the user is told the feed's address.
     */
    private static final java.util.Set<String> SUBSCRIPTIONS = new java.util.LinkedHashSet<String>();

    private org.eclipse.ui.IWorkbenchPart fPart;
    private com.ibm.team.workitem.common.query.IQueryDescriptor fQuery;

    public void setActivePart(org.eclipse.jface.action.IAction action, org.eclipse.ui.IWorkbenchPart part) {
        fPart = part;
    }

    public void selectionChanged(org.eclipse.jface.action.IAction action, org.eclipse.jface.viewers.ISelection selection) {
        Object element = selection instanceof org.eclipse.jface.viewers.IStructuredSelection ? ((org.eclipse.jface.viewers.IStructuredSelection) selection).getFirstElement() : null;
        fQuery = element instanceof com.ibm.team.workitem.common.query.IQueryDescriptor ? (com.ibm.team.workitem.common.query.IQueryDescriptor) element : null;
    }

    public void run(org.eclipse.jface.action.IAction action) {
        if (fQuery == null || fQuery.isNewItem())
            return;
        String feed = ((com.ibm.team.repository.client.ITeamRepository) fQuery.getOrigin()).getRepositoryURI() + "feed/query/" + fQuery.getItemId().getUuidValue(); //$NON-NLS-1$
        boolean added;
        synchronized (SUBSCRIPTIONS) {
            added = SUBSCRIPTIONS.add(feed);
        }
        org.eclipse.jface.dialogs.MessageDialog.openInformation(fPart == null ? null : fPart.getSite().getShell(), "Feed Subscription", //$NON-NLS-1$
                (added ? "Subscribed to the feed of query \"" : "Already subscribed to the feed of query \"") + fQuery.getName() + "\": " + feed); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
