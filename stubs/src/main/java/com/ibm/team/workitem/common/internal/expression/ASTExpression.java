// Stand-in for the team platform's ast expression (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;

public class ASTExpression extends com.ibm.team.workitem.common.expression.Expression {
}
