/*
 * Adds a new, empty nested term with the chosen operator to a parent term, under a label supplied
 * by the caller.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.actions;

import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;

import org.eclipse.jface.action.Action;

public class AddTermConditionAction extends Action {
	private final EditableTerm fParentTerm;
	private final Term.Operator fOperator;

	public AddTermConditionAction(EditableTerm parentTerm, String label, Term.Operator operator) {
		super(label);
		fParentTerm = parentTerm;
		fOperator = operator;
	}

	@Override
	public void run() {
		// No after expression is passed here, unlike in the attribute condition actions.
		fParentTerm.add(new EditableTerm(fOperator));
	}
}
