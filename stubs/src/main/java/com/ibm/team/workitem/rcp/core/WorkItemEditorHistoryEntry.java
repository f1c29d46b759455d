// Stand-in for the team platform's work item editor history entry (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.core;

public class WorkItemEditorHistoryEntry {
}
