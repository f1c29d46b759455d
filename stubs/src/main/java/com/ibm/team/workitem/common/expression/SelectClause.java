// Stand-in for the team platform's select clause (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectClause {

    // Stand-in: the result columns (attribute identifiers) and the sort order of a query.
    private final List<String> fColumns;
    private final List<SortCriteria> fSortCriteria;

    public SelectClause() {
        this(Collections.<String> emptyList(), Collections.<SortCriteria> emptyList());
    }

    public SelectClause(List<String> columns, List<SortCriteria> sortCriteria) {
        fColumns = new ArrayList<String>(columns);
        fSortCriteria = new ArrayList<SortCriteria>(sortCriteria);
    }

    public List<String> getColumns() {
        return Collections.unmodifiableList(fColumns);
    }

    public List<SortCriteria> getSortCriteria() {
        return Collections.unmodifiableList(fSortCriteria);
    }

    public void addColumnIdentifier(String attributeIdentifier) {
        fColumns.add(attributeIdentifier);
    }

    public void addColumnIdentifiers(List<String> attributeIdentifiers) {
        fColumns.addAll(attributeIdentifiers);
    }
}
