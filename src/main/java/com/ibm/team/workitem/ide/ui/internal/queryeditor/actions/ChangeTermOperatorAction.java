/*
 * Switches an existing term to another operator, and takes its menu label from that operator's own
 * label.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.actions;

import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;

import org.eclipse.jface.action.Action;

public class ChangeTermOperatorAction extends Action {
	
	private final Term.Operator fOperator;
	private final EditableTerm fTerm;

	public ChangeTermOperatorAction(EditableTerm term, Term.Operator operator) {
		super(operator.getLabel());
		fTerm = term;
		fOperator = operator;
	}

	@Override
	public void run() {
		fTerm.setOperator(fOperator);
	}
}
