// Stand-in for the team platform's item viewer sorter (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.itemview;

public class ItemViewerSorter {
}
