// Stand-in for the team platform's queries ui (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.rcp.ui.internal.queries.IQueryExecutionHandler;
import org.eclipse.ui.IWorkbenchWindow;
import team.platform.stubs.internal.Contributions;
import team.platform.stubs.internal.Queries;
import team.platform.stubs.internal.ui.QueryResultsView;

public class QueriesUI {

	/** Runs the query over the repository's work items of the project area and shows the results in a Work Items view. */
	public static void showQueryResults(IWorkbenchWindow window, ITeamRepository repository, IProjectAreaHandle projectArea, String name, Expression expression) {
		QueryResultsView.show(window, name, Queries.run((TeamRepository) repository, projectArea, expression));
	}

	/**
	 * Runs a saved query: the contributed query execution handlers (team.platform.stubs.queryExecutionHandlers)
	 * are asked first and any of them can cancel.
	 */
	public static void runQuery(IWorkbenchWindow window, IQueryDescriptor query) {
		for (Object handler : Contributions.createAll("queryExecutionHandlers")) //$NON-NLS-1$
			if (!((IQueryExecutionHandler) handler).handleUnboundQueryParameterValues(query, window.getShell()))
				return;
		showQueryResults(window, (ITeamRepository) query.getOrigin(), query.getProjectArea(), query.getName(), query.getExpression());
	}
}
