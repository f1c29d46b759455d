// Stand-in for the team platform's history of recently opened work items (kept in memory for the session).
package team.platform.stubs.internal;

import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** The work items opened in the editor, most recent first, one entry per work item. */
public class WorkItemHistory {

	private final List<WorkItemEditorHistoryEntry> fEntries = new ArrayList<WorkItemEditorHistoryEntry>();

	public synchronized void addToHistory(IWorkItemHandle workItem, String label) {
		for (Iterator<WorkItemEditorHistoryEntry> it = fEntries.iterator(); it.hasNext();)
			if (it.next().getWorkItem().sameItemId(workItem))
				it.remove();
		fEntries.add(0, new WorkItemEditorHistoryEntry(workItem, label, new Date()));
	}

	public synchronized WorkItemEditorHistoryEntry[] getHistoryEntries() {
		return fEntries.toArray(new WorkItemEditorHistoryEntry[fEntries.size()]);
	}
}
