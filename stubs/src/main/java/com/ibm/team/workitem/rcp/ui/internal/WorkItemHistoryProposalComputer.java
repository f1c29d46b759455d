// Stand-in for the team platform's work item history proposal computer (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

public class WorkItemHistoryProposalComputer {
}
