/*
 * Inserts several attribute conditions as a single OR group into a parent term, at the position
 * given by the after expression.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.actions;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.expression.EditableExpression;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.List;

import org.eclipse.jface.action.Action;

public class AddMultiAttributeConditionAction extends Action {
	
	private final EditableTerm fParentTerm;
	private final EditableExpression fAfterExpression;
	private final List<IQueryableAttribute> fAttributes;

	public AddMultiAttributeConditionAction(EditableTerm parent, EditableExpression afterExpression, List<IQueryableAttribute> attributes) {
		fParentTerm = parent;
		fAfterExpression = afterExpression;
		fAttributes = attributes;
	}

	@Override
	public void run() {
		// The first operator of the first attribute is used for all attributes.
		if (fAttributes.isEmpty() || fAttributes.get(0).getOperators().isEmpty()) {
			return;
		}

		// An empty list, or a first attribute with no operators, leaves the parent untouched. For
		// attributes X and Y, where op is X's first operator, the result is (X op) OR (Y op),
		// added to the parent as one child.
		EditableTerm term = new EditableTerm(Term.Operator.OR);
		AttributeOperation operator = fAttributes.get(0).getOperators().get(0);
		
		for (IQueryableAttribute attribute : fAttributes) {
			EditableAttributeExpression expression = new EditableAttributeExpression(attribute, operator);
			term.add(expression);
		}

		fParentTerm.add(term, fAfterExpression);
	}

}
