// Stand-in for the team platform's editable sort column (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;

public class EditableSortColumn {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    // Stand-in: a column of the query results to sort by, and its direction.
    private final IQueryableAttribute fAttribute;
    private Direction fDirection;
    private EditableStatement fStatement;

    public EditableSortColumn(IQueryableAttribute attribute, Direction direction) {
        fAttribute = attribute;
        fDirection = direction;
    }

    public IQueryableAttribute getAttribute() {
        return fAttribute;
    }

    public Direction getDirection() {
        return fDirection;
    }

    public void setDirection(Direction direction) {
        if (fDirection != direction) {
            fDirection = direction;
            if (fStatement != null) {
                fStatement.sortColumnChanged(this);
            }
        }
    }

    void setStatement(EditableStatement statement) {
        fStatement = statement;
    }
}
