// Stand-in for the team platform's queryable attribute label provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.queries;

public abstract class QueryableAttributeLabelProvider extends org.eclipse.jface.viewers.LabelProvider {
}
