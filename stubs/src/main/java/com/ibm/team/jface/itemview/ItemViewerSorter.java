// Stand-in for the team platform's item viewer sorter (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.itemview;

import org.eclipse.jface.viewers.ViewerSorter;

public class ItemViewerSorter {

    private final String fId;
    private final String fLabel;
    private final ViewerSorter fSorter;

    public ItemViewerSorter(String id, String label, ViewerSorter sorter) {
        fId = id;
        fLabel = label;
        fSorter = sorter;
    }

    public String getId() {
        return fId;
    }

    public String getLabel() {
        return fLabel;
    }

    public ViewerSorter getViewerSorter() {
        return fSorter;
    }
}
