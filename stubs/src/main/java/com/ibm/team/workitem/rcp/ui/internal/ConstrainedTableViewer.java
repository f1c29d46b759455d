// Stand-in for the team platform's constrained table viewer (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

public class ConstrainedTableViewer {
}
