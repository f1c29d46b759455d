// Stand-in for the team platform's ast expression (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;

public class ASTExpression extends com.ibm.team.workitem.common.expression.Expression {

    // Stand-in: a condition given as an item query (its filter predicate), limited to a project area.
    private final com.ibm.team.repository.common.query.IItemQuery fItemQuery;
    private com.ibm.team.process.common.IProjectAreaHandle fProjectArea;

    public ASTExpression(com.ibm.team.repository.common.query.IItemQuery itemQuery, java.util.List<ASTExpression> parameters) {
        fItemQuery = itemQuery;
    }

    public void setProjectArea(com.ibm.team.process.common.IProjectAreaHandle projectArea) {
        fProjectArea = projectArea;
    }

    public com.ibm.team.process.common.IProjectAreaHandle getProjectArea() {
        return fProjectArea;
    }

    /** The query whose filter the work items meet (stand-in plumbing for the query engine). */
    public com.ibm.team.repository.common.query.IItemQuery getItemQuery() {
        return fItemQuery;
    }
}
