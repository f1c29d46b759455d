// Stand-in for the team platform's default timeline content provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.feed.ui.internal.itemview;

public class DefaultTimelineContentProvider extends ItemViewerContentProvider {
}
