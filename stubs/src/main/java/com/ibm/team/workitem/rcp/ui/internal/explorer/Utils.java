// Stand-in for the team platform's utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.explorer;

public class Utils {
    public static class ColumnPosition {
    }
}
