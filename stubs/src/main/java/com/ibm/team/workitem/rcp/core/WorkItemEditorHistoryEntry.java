// Stand-in for the team platform's work item editor history entry (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.core;

public class WorkItemEditorHistoryEntry {

	// An entry of the list of recently opened work items: the work item, its label then, and when it was opened.
	private final com.ibm.team.workitem.common.model.IWorkItemHandle fWorkItem;
	private final String fLabel;
	private final java.util.Date fDate;

	public WorkItemEditorHistoryEntry(com.ibm.team.workitem.common.model.IWorkItemHandle workItem, String label, java.util.Date date) {
		fWorkItem = workItem;
		fLabel = label;
		fDate = date;
	}

	public com.ibm.team.workitem.common.model.IWorkItemHandle getWorkItem() {
		return fWorkItem;
	}

	public String getLabel() {
		return fLabel;
	}

	public java.util.Date getDate() {
		return fDate;
	}
}
