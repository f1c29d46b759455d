// Stand-in for the team platform's client model (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.core;

public class ClientModel {

	// Stand-in: the client's shared models: the recently opened work items and the query result views.
	private static final team.platform.stubs.internal.WorkItemHistory HISTORY = new team.platform.stubs.internal.WorkItemHistory();
	private static final com.ibm.team.workitem.rcp.core.internal.queries.QueriesManager QUERIES = new com.ibm.team.workitem.rcp.core.internal.queries.QueriesManager();

	public static team.platform.stubs.internal.WorkItemHistory getHistoryManager() {
		return HISTORY;
	}

	public static com.ibm.team.workitem.rcp.core.internal.queries.QueriesManager getQueriesManager() {
		return QUERIES;
	}
}
