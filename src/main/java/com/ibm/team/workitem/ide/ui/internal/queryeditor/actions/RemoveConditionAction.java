/*
 * Action that removes a single expression by calling remove on it. It holds no reference to the
 * parent term.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.actions;

import com.ibm.team.workitem.common.internal.expression.EditableExpression;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;

import org.eclipse.jface.action.Action;

public class RemoveConditionAction extends Action {
	
	private final EditableExpression fExpression;

	public RemoveConditionAction(EditableExpression expression) {
		fExpression = expression;
		setImageDescriptor(ImagePool.REMOVE_CONDITION_ICON);
		setText(Messages.RemoveConditionAction_LABEL);
	}
	
	@Override
	public void run() {
		fExpression.remove();
	}
}
