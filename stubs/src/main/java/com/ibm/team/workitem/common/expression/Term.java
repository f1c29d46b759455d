// Stand-in for the team platform's term (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Term extends com.ibm.team.workitem.common.expression.Expression {
    public enum Operator {
        AND("Match All"), OR("Match Any"); //$NON-NLS-1$ //$NON-NLS-2$

        private final String fLabel;

        Operator(String label) {
            fLabel = label;
        }

        /** The name shown for the operator. */
        public String getLabel() {
            return fLabel;
        }
    }

    // Stand-in: a term joins its expressions with AND or OR (evaluated by team.platform.stubs.internal.Queries).
    private final Operator fOperator;
    private final List<Expression> fExpressions = new ArrayList<Expression>();

    public Term(Operator operator) {
        fOperator = operator;
    }

    public Term(Operator operator, Expression[] expressions) {
        this(operator);
        fExpressions.addAll(Arrays.asList(expressions));
    }

    /** A term with the operator given by its number (0: AND, 1: OR), as the platform's API numbers them. */
    public Term(int operator, Expression[] expressions) {
        this(Operator.values()[operator], expressions);
    }

    public Operator getOperator() {
        return fOperator;
    }

    public List<Expression> getExpressions() {
        return fExpressions;
    }

    public void add(Expression expression) {
        fExpressions.add(expression);
    }

    // Stand-in: a term the query editor does not show (the type scope of a new work item query).
    private boolean fInternal;

    public boolean isInternal() {
        return fInternal;
    }

    public void setInternal(boolean internal) {
        fInternal = internal;
    }
}
