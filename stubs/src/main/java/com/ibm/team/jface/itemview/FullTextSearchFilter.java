// Stand-in for the team platform's full text search filter (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.itemview;

import org.eclipse.jface.viewers.Viewer;

public class FullTextSearchFilter extends org.eclipse.jface.viewers.ViewerFilter {

    private String fSearch = ""; //$NON-NLS-1$

    /** Keeps only the items whose title or text contains the search text (case ignored); all when empty. */
    public void setSearchFilter(String search) {
        fSearch = search == null ? "" : search.toLowerCase(); //$NON-NLS-1$
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        return fSearch.length() == 0 || ItemViewer.getText(element).toLowerCase().contains(fSearch);
    }
}
