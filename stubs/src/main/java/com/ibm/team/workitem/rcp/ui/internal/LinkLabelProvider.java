// Stand-in for the team platform's link label provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

public class LinkLabelProvider extends org.eclipse.jface.viewers.LabelProvider {
}
