// Stand-in for the team platform's editable statement (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.ibm.team.workitem.common.expression.ExpressionChangeEvent;
import com.ibm.team.workitem.common.expression.IExpressionListener;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.expression.StatementChangeEvent;
import com.ibm.team.workitem.common.expression.Term;

public class EditableStatement {

    // Stand-in: a query being edited: its root term, its result columns and its sort order.
    private final EditableTerm fRoot;
    private final List<IQueryableAttribute> fColumns = new ArrayList<IQueryableAttribute>();
    private final List<EditableSortColumn> fSortColumns = new ArrayList<EditableSortColumn>();
    private final List<IExpressionListener> fListeners = new CopyOnWriteArrayList<IExpressionListener>();

    public EditableStatement() {
        this(new EditableTerm(Term.Operator.AND));
    }

    public EditableStatement(EditableTerm root) {
        fRoot = root;
        root.setStatement(this);
    }

    public EditableTerm getRoot() {
        return fRoot;
    }

    /**
     * The term the user edits: the only term of the root that is not internal when all other
     * expressions of the root are internal terms (e.g. the type scope of a work item query), else the root.
     */
    public EditableTerm getLogicalRoot() {
        EditableTerm logical = null;
        for (EditableExpression expression : fRoot.getExpressions()) {
            if (!(expression instanceof EditableTerm)) {
                return fRoot;
            }
            if (!((EditableTerm) expression).isInternal()) {
                if (logical != null) {
                    return fRoot;
                }
                logical = (EditableTerm) expression;
            }
        }
        return logical != null ? logical : fRoot;
    }

    /** The query: the conditions of the root, the columns and the sort order. */
    public Statement createStatement() {
        return new Statement(createSelectClause(), fRoot.createExpression());
    }

    /** The query with the conditions of the logical root only. */
    public Statement createLogicalRootStatement() {
        return new Statement(createSelectClause(), getLogicalRoot().createExpression());
    }

    private SelectClause createSelectClause() {
        List<String> columns = new ArrayList<String>();
        for (IQueryableAttribute column : fColumns) {
            columns.add(column.getIdentifier());
        }
        List<SortCriteria> sortCriteria = new ArrayList<SortCriteria>();
        for (EditableSortColumn column : fSortColumns) {
            sortCriteria.add(new SortCriteria(column.getAttribute().getIdentifier(), column.getDirection() == EditableSortColumn.Direction.ASCENDING));
        }
        return new SelectClause(columns, sortCriteria);
    }

    public void addListener(IExpressionListener listener) {
        fListeners.add(listener);
    }

    public void removeListener(IExpressionListener listener) {
        fListeners.remove(listener);
    }

    void fireExpressionChanged(ExpressionChangeEvent event) {
        for (IExpressionListener listener : fListeners) {
            listener.expressionChanged(event);
        }
    }

    private void fireStatementChanged(StatementChangeEvent.Type type, List<IQueryableAttribute> columns, List<EditableSortColumn> sortColumns) {
        StatementChangeEvent event = new StatementChangeEvent(type, this, columns, sortColumns);
        for (IExpressionListener listener : fListeners) {
            listener.statementChanged(event);
        }
    }

    public List<IQueryableAttribute> getColumns() {
        return Collections.unmodifiableList(fColumns);
    }

    public void setColumns(List<IQueryableAttribute> columns) {
        fColumns.clear();
        fColumns.addAll(columns);
        fireStatementChanged(StatementChangeEvent.Type.COLUMNS_CHANGED, getColumns(), null);
    }

    /** Adds the columns that are not shown yet (compared by attribute identifier). */
    public void addColumns(List<IQueryableAttribute> columns) {
        List<IQueryableAttribute> added = new ArrayList<IQueryableAttribute>();
        for (IQueryableAttribute column : columns) {
            if (indexOfColumn(fColumns, column) < 0 && indexOfColumn(added, column) < 0) {
                added.add(column);
            }
        }
        fColumns.addAll(added);
        fireStatementChanged(StatementChangeEvent.Type.COLUMNS_ADDED, added, null);
    }

    public void removeColumns(List<IQueryableAttribute> columns) {
        List<IQueryableAttribute> removed = new ArrayList<IQueryableAttribute>();
        for (IQueryableAttribute column : columns) {
            int index = indexOfColumn(fColumns, column);
            if (index >= 0) {
                removed.add(fColumns.remove(index));
            }
        }
        fireStatementChanged(StatementChangeEvent.Type.COLUMNS_REMOVED, removed, null);
    }

    public void removeAllColumns() {
        fColumns.clear();
        fireStatementChanged(StatementChangeEvent.Type.COLUMNS_CLEARED, null, null);
    }

    /** Moves each of the columns by the offset (-1 up, 1 down), keeping their order; a column at the end stays. */
    public void moveColumns(List<IQueryableAttribute> columns, int offset) {
        move(fColumns, columns, offset);
        fireStatementChanged(StatementChangeEvent.Type.COLUMNS_CHANGED_ORDER, columns, null);
    }

    public List<EditableSortColumn> getSortColumns() {
        return Collections.unmodifiableList(fSortColumns);
    }

    public void setSortColumns(List<EditableSortColumn> sortColumns) {
        for (EditableSortColumn column : fSortColumns) {
            column.setStatement(null);
        }
        fSortColumns.clear();
        addSorted(sortColumns);
        fireStatementChanged(StatementChangeEvent.Type.SORT_COLUMNS_CHANGED, null, getSortColumns());
    }

    public void addSortColumns(List<EditableSortColumn> sortColumns) {
        List<EditableSortColumn> added = addSorted(sortColumns);
        fireStatementChanged(StatementChangeEvent.Type.SORT_COLUMNS_ADDED, null, added);
    }

    private List<EditableSortColumn> addSorted(List<EditableSortColumn> sortColumns) {
        List<EditableSortColumn> added = new ArrayList<EditableSortColumn>();
        for (EditableSortColumn column : sortColumns) {
            if (indexOfSortColumn(column.getAttribute()) < 0) {
                column.setStatement(this);
                fSortColumns.add(column);
                added.add(column);
            }
        }
        return added;
    }

    public void removeSortColumns(List<EditableSortColumn> sortColumns) {
        List<EditableSortColumn> removed = new ArrayList<EditableSortColumn>();
        for (EditableSortColumn column : sortColumns) {
            int index = indexOfSortColumn(column.getAttribute());
            if (index >= 0) {
                EditableSortColumn gone = fSortColumns.remove(index);
                gone.setStatement(null);
                removed.add(gone);
            }
        }
        fireStatementChanged(StatementChangeEvent.Type.SORT_COLUMNS_REMOVED, null, removed);
    }

    public void removeAllSortColumns() {
        for (EditableSortColumn column : fSortColumns) {
            column.setStatement(null);
        }
        fSortColumns.clear();
        fireStatementChanged(StatementChangeEvent.Type.SORT_COLUMNS_CLEARED, null, null);
    }

    public void moveSortColumns(List<EditableSortColumn> sortColumns, int offset) {
        move(fSortColumns, sortColumns, offset);
        fireStatementChanged(StatementChangeEvent.Type.SORT_COLUMNS_CHANGED_ORDER, null, sortColumns);
    }

    void sortColumnChanged(EditableSortColumn column) {
        fireStatementChanged(StatementChangeEvent.Type.SORT_COLUMNS_CHANGED, null, Collections.singletonList(column));
    }

    private int indexOfSortColumn(IQueryableAttribute attribute) {
        for (int i = 0; i < fSortColumns.size(); i++) {
            if (fSortColumns.get(i).getAttribute().getIdentifier().equals(attribute.getIdentifier())) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOfColumn(List<IQueryableAttribute> list, IQueryableAttribute column) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIdentifier().equals(column.getIdentifier())) {
                return i;
            }
        }
        return -1;
    }

    private static <T> void move(List<T> list, List<T> moved, int offset) {
        if (offset < 0) {
            for (int i = 1; i < list.size(); i++) {
                if (moved.contains(list.get(i)) && !moved.contains(list.get(i - 1))) {
                    Collections.swap(list, i, i - 1);
                }
            }
        } else if (offset > 0) {
            for (int i = list.size() - 2; i >= 0; i--) {
                if (moved.contains(list.get(i)) && !moved.contains(list.get(i + 1))) {
                    Collections.swap(list, i, i + 1);
                }
            }
        }
    }
}
