// Stand-in for the team platform's iteration selection history (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.history;

public class IterationSelectionHistory {

	// Stand-in: the iterations a user last chose in a project area (kept for the session), newest
	// first, at most the preference com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.size of them.
	private static final java.util.Map<com.ibm.team.repository.common.UUID, IterationSelectionHistory> HISTORIES = new java.util.HashMap<com.ibm.team.repository.common.UUID, IterationSelectionHistory>();
	private static final String SIZE = "com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.size"; //$NON-NLS-1$

	private final java.util.LinkedList<com.ibm.team.process.common.IIteration> fIterations = new java.util.LinkedList<com.ibm.team.process.common.IIteration>();
	private com.ibm.team.workitem.common.model.IWorkItem fWorkItem;

	/** The history of the project area, for the work item (whose timeline it shows). */
	public static synchronized IterationSelectionHistory getInstance(com.ibm.team.process.common.IProjectAreaHandle projectArea, com.ibm.team.workitem.common.model.IWorkItem workItem) {
		IterationSelectionHistory history = HISTORIES.get(projectArea.getItemId());
		if (history == null) {
			history = new IterationSelectionHistory();
			HISTORIES.put(projectArea.getItemId(), history);
		}
		history.fWorkItem = workItem;
		return history;
	}

	/** The history is kept in memory: there is nothing to read. */
	public void initialize(org.eclipse.core.runtime.IProgressMonitor monitor) {
	}

	public synchronized boolean isEmpty() {
		return fIterations.isEmpty();
	}

	private int getSize() {
		com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin.getDefault().getPreferenceStore().setDefault(SIZE, 5);
		return com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin.getDefault().getPreferenceStore().getInt(SIZE);
	}

	/** Puts the iteration first; the oldest ones beyond the size are forgotten. */
	public synchronized void addIteration(com.ibm.team.process.common.IIteration iteration) {
		fIterations.remove(iteration);
		fIterations.addFirst(iteration);
		while (fIterations.size() > Math.max(getSize(), 0))
			fIterations.removeLast();
	}

	/** The remembered iterations that are not archived and lie in the development line of the work item's project area. */
	public synchronized java.util.List<com.ibm.team.process.common.IIteration> getCurrentTimelineIterations() {
		java.util.List<com.ibm.team.process.common.IIteration> result = new java.util.ArrayList<com.ibm.team.process.common.IIteration>();
		for (com.ibm.team.process.common.IIteration iteration : fIterations) {
			if (iteration.isArchived())
				continue;
			Object line = iteration.getDevelopmentLine() == null ? null : ((com.ibm.team.repository.client.internal.TeamRepository) iteration.getOrigin()).store().current(iteration.getDevelopmentLine().getItemId());
			if (fWorkItem == null || !(line instanceof com.ibm.team.process.common.IDevelopmentLine) || fWorkItem.getProjectArea().sameItemId(((com.ibm.team.process.common.IDevelopmentLine) line).getProjectArea()))
				result.add(iteration);
		}
		return result;
	}
}
