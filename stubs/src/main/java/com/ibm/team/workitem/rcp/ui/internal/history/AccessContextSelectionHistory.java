// Stand-in for the team platform's access context selection history (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.history;

public class AccessContextSelectionHistory {

	/** The histories of the project areas, by item id. */
	private static final java.util.Map<com.ibm.team.repository.common.UUID, AccessContextSelectionHistory> HISTORIES = new java.util.HashMap<com.ibm.team.repository.common.UUID, AccessContextSelectionHistory>();
	private static final int SIZE = 10;

	private final java.util.LinkedList<com.ibm.team.workitem.client.internal.util.ResolvedAccessContext> fEntries = new java.util.LinkedList<com.ibm.team.workitem.client.internal.util.ResolvedAccessContext>();

	/** The contexts last chosen in the project area (during this session), newest first. */
	public static synchronized AccessContextSelectionHistory getInstance(com.ibm.team.process.common.IProjectAreaHandle projectArea) {
		AccessContextSelectionHistory history = HISTORIES.get(projectArea.getItemId());
		if (history == null) {
			history = new AccessContextSelectionHistory();
			HISTORIES.put(projectArea.getItemId(), history);
		}
		return history;
	}

	/** The history is kept in memory: there is nothing to read. */
	public void initialize(org.eclipse.core.runtime.IProgressMonitor monitor) {
	}

	public synchronized java.util.Iterator<com.ibm.team.workitem.client.internal.util.ResolvedAccessContext> getHistory() {
		return new java.util.ArrayList<com.ibm.team.workitem.client.internal.util.ResolvedAccessContext>(fEntries).iterator();
	}

	/** Puts the context first; the oldest ones beyond ten are forgotten. */
	public synchronized void addHistoryEntry(com.ibm.team.workitem.client.internal.util.ResolvedAccessContext context) {
		fEntries.remove(context);
		fEntries.addFirst(context);
		while (fEntries.size() > SIZE)
			fEntries.removeLast();
	}
}
