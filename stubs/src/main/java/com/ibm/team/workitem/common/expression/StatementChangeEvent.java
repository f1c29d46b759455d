// Stand-in for the team platform's statement change event (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

import java.util.Collections;
import java.util.List;
import com.ibm.team.workitem.common.internal.expression.EditableSortColumn;
import com.ibm.team.workitem.common.internal.expression.EditableStatement;

public class StatementChangeEvent {

	// Stand-in: a change of the result columns or of the sort order of an editable statement.
	public enum Type {
		COLUMNS_ADDED, COLUMNS_REMOVED, COLUMNS_CLEARED, COLUMNS_CHANGED, COLUMNS_CHANGED_ORDER,
		SORT_COLUMNS_ADDED, SORT_COLUMNS_REMOVED, SORT_COLUMNS_CLEARED, SORT_COLUMNS_CHANGED, SORT_COLUMNS_CHANGED_ORDER
	}

	private final Type fType;
	private final EditableStatement fSource;
	private final List<IQueryableAttribute> fColumns;
	private final List<EditableSortColumn> fSortColumns;

	/** @param columns the columns added or removed, or null; sortColumns likewise */
	public StatementChangeEvent(Type type, EditableStatement source, List<IQueryableAttribute> columns, List<EditableSortColumn> sortColumns) {
		fType = type;
		fSource = source;
		fColumns = columns == null ? Collections.<IQueryableAttribute> emptyList() : columns;
		fSortColumns = sortColumns == null ? Collections.<EditableSortColumn> emptyList() : sortColumns;
	}

	public Type getType() {
		return fType;
	}

	public EditableStatement getSource() {
		return fSource;
	}

	public List<IQueryableAttribute> getColumns() {
		return fColumns;
	}

	public List<EditableSortColumn> getSortColumns() {
		return fSortColumns;
	}
}
