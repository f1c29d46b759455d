// Stand-in for the team platform's default timeline content provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.feed.ui.internal.itemview;

import com.ibm.team.jface.timeline.Range;
import com.ibm.team.jface.timeline.TimelineUtils;

public class DefaultTimelineContentProvider extends ItemViewerContentProvider {

    /** One week back from the start of today, to the end of tomorrow. */
    public Range getDefaultRange() {
        long today = TimelineUtils.trimToDay(System.currentTimeMillis());
        long day = 24L * 60 * 60 * 1000;
        return new Range(today - 7 * day, today + 2 * day - 1);
    }
}
