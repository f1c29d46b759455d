// Stand-in for the team platform's expression listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

public interface IExpressionListener {

	/** A condition or term of the statement changed. */
	void expressionChanged(ExpressionChangeEvent event);

	/** The columns or the sort order of the statement changed. */
	void statementChanged(StatementChangeEvent event);
}
