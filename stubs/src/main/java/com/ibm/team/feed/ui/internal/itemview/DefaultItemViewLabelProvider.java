// Stand-in for the team platform's default item view label provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.feed.ui.internal.itemview;

import com.ibm.team.jface.itemview.ItemViewer;
import com.ibm.team.jface.timeline.TimelineViewer;
import java.text.DateFormat;

public class DefaultItemViewLabelProvider extends org.eclipse.jface.viewers.LabelProvider {

    /** The date of the item (when it has one), its title and the text of its preview. */
    @Override
    public String getText(Object element) {
        java.util.Date date = TimelineViewer.getDate(element);
        String text = ItemViewer.getText(element);
        return date == null ? text : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date) + "  " + text; //$NON-NLS-1$
    }
}
