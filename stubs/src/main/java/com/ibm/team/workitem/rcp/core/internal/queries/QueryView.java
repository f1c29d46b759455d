// Stand-in for the team platform's query view (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.core.internal.queries;

import java.util.List;
import com.ibm.team.workitem.common.expression.SortCriteria;

public class QueryView {

	// Stand-in: how query results are shown: the columns and the sort order.
	private final List<QueryViewColumn> fColumns;
	private final List<SortCriteria> fSortCriteria;

	public QueryView(List<QueryViewColumn> columns, List<SortCriteria> sortCriteria) {
		fColumns = columns;
		fSortCriteria = sortCriteria;
	}

	public List<QueryViewColumn> getColumns() {
		return fColumns;
	}

	public List<SortCriteria> getSortCriteria() {
		return fSortCriteria;
	}
}
