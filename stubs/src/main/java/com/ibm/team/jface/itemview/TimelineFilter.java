// Stand-in for the team platform's timeline filter (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.itemview;

import com.ibm.team.jface.timeline.Range;
import com.ibm.team.jface.timeline.TimelineViewer;
import java.util.Date;
import org.eclipse.jface.viewers.Viewer;

public class TimelineFilter extends org.eclipse.jface.viewers.ViewerFilter {

    private Range fSelectedRange;

    public TimelineFilter(Range range) {
        fSelectedRange = range;
    }

    public Range getSelectedRange() {
        return fSelectedRange;
    }

    public void setSelectedRange(Range range) {
        fSelectedRange = range;
    }

    /** Keeps the items dated in the selected range, and the items without date. */
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        Date date = TimelineViewer.getDate(element);
        return fSelectedRange == null || date == null || fSelectedRange.contains(date.getTime());
    }
}
