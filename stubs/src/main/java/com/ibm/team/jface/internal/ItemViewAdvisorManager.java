// Stand-in for the team platform's item view advisor manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.internal;

import com.ibm.team.jface.itemview.ItemViewUIConfigurer;
import com.ibm.team.jface.itemview.ItemViewerFilter;
import com.ibm.team.jface.itemview.ItemViewerSorter;
import com.ibm.team.jface.timeline.TimelineViewer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ItemViewAdvisorManager {

    /** Sorts the items by their date (see TimelineViewer.getDate), newest or oldest first. */
    private static class DateSorter extends ViewerSorter {
        private final int fDirection;

        DateSorter(int direction) {
            fDirection = direction;
        }

        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            Date d1 = TimelineViewer.getDate(e1);
            Date d2 = TimelineViewer.getDate(e2);
            if (d1 == null || d2 == null) {
                return d1 == d2 ? 0 : d1 == null ? 1 : -1;
            }
            return fDirection * d1.compareTo(d2);
        }
    }

    /** The item views sort by date, newest first, or oldest first; they have no further filters. */
    public static ItemViewUIConfigurer getConfigurer() {
        ItemViewerSorter newest = new ItemViewerSorter("date.newest", "Newest First", new DateSorter(-1)); //$NON-NLS-1$ //$NON-NLS-2$
        ItemViewerSorter oldest = new ItemViewerSorter("date.oldest", "Oldest First", new DateSorter(1)); //$NON-NLS-1$ //$NON-NLS-2$
        return new ItemViewUIConfigurer(Arrays.asList(newest, oldest), new ArrayList<ItemViewerFilter>(), newest);
    }
}
