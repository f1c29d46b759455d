// Stand-in for the team platform's editable term (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.ExpressionChangeEvent;
import com.ibm.team.workitem.common.expression.Term;

public class EditableTerm extends com.ibm.team.workitem.common.internal.expression.EditableExpression {

	// Stand-in: a term being edited, joining its expressions with AND or OR.
	private Term.Operator fOperator;
	private final boolean fInternal;
	private final List<EditableExpression> fExpressions = new ArrayList<EditableExpression>();
	private EditableStatement fStatement;

	public EditableTerm(Term.Operator operator) {
		this(operator, false);
	}

	/** @param internal a term the editor does not show (e.g. the scope of a new work item query) */
	public EditableTerm(Term.Operator operator, boolean internal) {
		fOperator = operator;
		fInternal = internal;
	}

	public Term.Operator getOperator() {
		return fOperator;
	}

	public void setOperator(Term.Operator operator) {
		if (fOperator != operator) {
			fOperator = operator;
			fireExpressionChanged(ExpressionChangeEvent.Type.TERM_OPERATOR_CHANGED, null);
		}
	}

	public boolean isInternal() {
		return fInternal;
	}

	public List<EditableExpression> getExpressions() {
		return Collections.unmodifiableList(fExpressions);
	}

	public void add(EditableExpression expression) {
		add(expression, null);
	}

	/** Adds the expression after the given one, or at the end when that is null or not in this term. */
	public void add(EditableExpression expression, EditableExpression after) {
		int index = after == null ? -1 : fExpressions.indexOf(after);
		fExpressions.add(index < 0 ? fExpressions.size() : index + 1, expression);
		expression.setParent(this);
		fireExpressionChanged(ExpressionChangeEvent.Type.TERM_CONDITION_ADDED, expression);
	}

	/** The expression before the given one in this term, or null. */
	public EditableExpression getPredecessor(EditableExpression expression) {
		int index = fExpressions.indexOf(expression);
		return index > 0 ? fExpressions.get(index - 1) : null;
	}

	public void remove(EditableExpression expression) {
		if (fExpressions.remove(expression)) {
			expression.setParent(null);
			fireExpressionChanged(ExpressionChangeEvent.Type.TERM_CONDITION_REMOVED, expression);
		}
	}

	public void removeAllExpressions() {
		for (EditableExpression expression : fExpressions) {
			expression.setParent(null);
		}
		fExpressions.clear();
		fireExpressionChanged(ExpressionChangeEvent.Type.TERM_CLEARED, null);
	}

	@Override
	public EditableStatement getStatement() {
		return fStatement != null ? fStatement : super.getStatement();
	}

	void setStatement(EditableStatement statement) {
		fStatement = statement;
	}

	/** A term of the query expressions of the children that set a condition. */
	@Override
	public Expression createExpression() {
		Term term = new Term(fOperator);
		term.setInternal(fInternal);
		for (EditableExpression expression : fExpressions) {
			Expression child = expression.createExpression();
			if (child != null) {
				term.add(child);
			}
		}
		return term;
	}
}
