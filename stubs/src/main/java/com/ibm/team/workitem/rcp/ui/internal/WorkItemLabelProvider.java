// Stand-in for the team platform's work item label provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

public class WorkItemLabelProvider extends org.eclipse.jface.viewers.LabelProvider {
}
