// Stand-in for the team platform's item viewer filter (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.itemview;

import org.eclipse.jface.viewers.ViewerFilter;

public class ItemViewerFilter {

    private final String fId;
    private final String fLabel;
    private final ViewerFilter fFilter;

    public ItemViewerFilter(String id, String label, ViewerFilter filter) {
        fId = id;
        fLabel = label;
        fFilter = filter;
    }

    public String getId() {
        return fId;
    }

    public String getLabel() {
        return fLabel;
    }

    public ViewerFilter getViewerFilter() {
        return fFilter;
    }
}
