// Stand-in for the team platform's queries manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.core.internal.queries;

import java.util.Arrays;
import java.util.Collections;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.model.IWorkItem;

public class QueriesManager {

	/** The view the query results are shown in when a query sets no columns. */
	public static final String DEFAULT_VIEW_ID = "com.ibm.team.workitem.queryView.default"; //$NON-NLS-1$

	// Stand-in: the default view shows type, id, summary, owner and state, sorted by id.
	private static final QueryView DEFAULT_VIEW = new QueryView(Arrays.asList(new QueryViewColumn(IWorkItem.TYPE_PROPERTY), new QueryViewColumn(IWorkItem.ID_PROPERTY),
			new QueryViewColumn(IWorkItem.SUMMARY_PROPERTY), new QueryViewColumn(IWorkItem.OWNER_PROPERTY), new QueryViewColumn(IWorkItem.STATE_PROPERTY)),
			Collections.singletonList(new SortCriteria(IWorkItem.ID_PROPERTY, true)));

	/** The view with the id (the default view for any id: the stand-in has no other views). */
	public QueryView getView(ITeamRepository repository, String viewId) {
		return DEFAULT_VIEW;
	}
}
