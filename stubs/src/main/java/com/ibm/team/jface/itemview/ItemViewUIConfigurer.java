// Stand-in for the team platform's item view ui configurer (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.itemview;

import java.util.List;

public class ItemViewUIConfigurer {

    private final List<ItemViewerSorter> fSorters;
    private final List<ItemViewerFilter> fFilters;
    private final ItemViewerSorter fDefaultSorter;

    /** The sorters and filters an item view offers, and the sorter it starts with (may be null). */
    public ItemViewUIConfigurer(List<ItemViewerSorter> sorters, List<ItemViewerFilter> filters, ItemViewerSorter defaultSorter) {
        fSorters = sorters;
        fFilters = filters;
        fDefaultSorter = defaultSorter;
    }

    public List<ItemViewerSorter> getSorters() {
        return fSorters;
    }

    public List<ItemViewerFilter> getFilters() {
        return fFilters;
    }

    public ItemViewerSorter getDefaultSorter() {
        return fDefaultSorter;
    }
}
