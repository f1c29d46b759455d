// Stand-in for the team platform's editable expression (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;

import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.ExpressionChangeEvent;

public class EditableExpression {

	// Stand-in: a term or condition of a query being edited; changes are reported to the listeners of its statement.
	private EditableTerm fParent;

	/** The term that holds this expression, or null for the root or a detached expression. */
	public EditableTerm getParent() {
		return fParent;
	}

	void setParent(EditableTerm parent) {
		fParent = parent;
	}

	/** The statement this expression belongs to (through its parents), or null. */
	public EditableStatement getStatement() {
		EditableTerm parent = getParent();
		return parent == null ? null : parent.getStatement();
	}

	/** Removes this expression from its term. */
	public void remove() {
		if (getParent() != null) {
			getParent().remove(this);
		}
	}

	/** The query expression this stands for, or null when it sets no condition. */
	public Expression createExpression() {
		return null;
	}

	protected void fireExpressionChanged(ExpressionChangeEvent.Type type, EditableExpression expression) {
		EditableStatement statement = getStatement();
		if (statement != null) {
			statement.fireExpressionChanged(new ExpressionChangeEvent(type, this, expression));
		}
	}
}
