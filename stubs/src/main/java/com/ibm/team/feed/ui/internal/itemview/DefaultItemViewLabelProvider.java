// Stand-in for the team platform's default item view label provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.feed.ui.internal.itemview;

public class DefaultItemViewLabelProvider extends org.eclipse.jface.viewers.LabelProvider {
}
