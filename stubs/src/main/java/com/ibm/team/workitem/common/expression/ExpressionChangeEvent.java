// Stand-in for the team platform's expression change event (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

import com.ibm.team.workitem.common.internal.expression.EditableExpression;

public class ExpressionChangeEvent {

	// Stand-in: what changed in an editable query expression (source: the term or condition that changed).
	public enum Type {
		TERM_CONDITION_ADDED, TERM_CONDITION_REMOVED, TERM_OPERATOR_CHANGED, TERM_CLEARED,
		CONDITION_ATTRIBUTE_CHANGED, CONDITION_OPERATOR_CHANGED, CONDITION_VALUE_CHANGED
	}

	private final Type fType;
	private final EditableExpression fSource;
	private final EditableExpression fExpression;

	/** @param expression the condition added to or removed from the source term, or null */
	public ExpressionChangeEvent(Type type, EditableExpression source, EditableExpression expression) {
		fType = type;
		fSource = source;
		fExpression = expression;
	}

	public Type getType() {
		return fType;
	}

	public EditableExpression getSource() {
		return fSource;
	}

	public EditableExpression getExpression() {
		return fExpression;
	}
}
