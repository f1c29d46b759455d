// Stand-in for the team platform's default viewer comparator (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.util;

public class DefaultViewerComparator {
}
