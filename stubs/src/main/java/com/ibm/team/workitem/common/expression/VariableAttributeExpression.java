// Stand-in for the team platform's variable attribute expression (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

public class VariableAttributeExpression extends com.ibm.team.workitem.common.expression.AttributeExpression {
}
