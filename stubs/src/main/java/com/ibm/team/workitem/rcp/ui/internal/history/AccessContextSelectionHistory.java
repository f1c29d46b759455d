// Stand-in for the team platform's access context selection history (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.history;

public class AccessContextSelectionHistory {
}
