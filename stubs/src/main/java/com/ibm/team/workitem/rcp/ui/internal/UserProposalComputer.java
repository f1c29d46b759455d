// Stand-in for the team platform's user proposal computer (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

public class UserProposalComputer {
}
