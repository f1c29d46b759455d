// Stand-in for the team platform's statement (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

public class Statement extends com.ibm.team.workitem.common.expression.Expression {

    // Stand-in: the columns to show and the condition a query's results meet.
    private final SelectClause fSelectClause;
    private final Expression fConditions;

    public Statement(SelectClause selectClause, Expression conditions) {
        fSelectClause = selectClause;
        fConditions = conditions;
    }

    public SelectClause getSelectClause() {
        return fSelectClause;
    }

    public Expression getConditions() {
        return fConditions;
    }
}
