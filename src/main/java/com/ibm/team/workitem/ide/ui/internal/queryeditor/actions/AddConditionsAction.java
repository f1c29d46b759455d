/*
 * Drop-down action for adding conditions to a term. Pressing the button opens the attribute
 * selection dialog through SelectAttributeConditionAction. The arrow shows a menu filled once, at
 * construction, from an AddConditionActionGroup built with the same shell, term, after expression
 * and configuration.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.actions;

import com.ibm.team.workitem.common.internal.expression.EditableExpression;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorConfiguration;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.part.AddConditionActionGroup;

import org.eclipse.swt.widgets.Shell;

public class AddConditionsAction extends ActionGroupMenuAction {
	
	private final Shell fShell;
	private final EditableTerm fTerm;
	private final EditableExpression fAfterExpression;
	private final QueryEditorConfiguration fConfiguration;

	public AddConditionsAction(Shell shell, EditableTerm term, EditableExpression afterExpression, QueryEditorConfiguration configuration) {
		super(Messages.AddConditionsAction_LABEL);
		setImageDescriptor(ImagePool.ADD_CONDITION_ICON);
		setActionGroup(new AddConditionActionGroup(shell, term, afterExpression, configuration));
		
		fShell = shell;
		fTerm = term;
		fConfiguration = configuration;
		fAfterExpression = afterExpression;
	}

	/**
	 * A fresh dialog action is built on each press, using the stored term, after expression and
	 * configuration.
	 */
	@Override
	public void run() {
		SelectAttributeConditionAction action = new SelectAttributeConditionAction(fShell, fTerm, fAfterExpression, fConfiguration);
		action.run();
	}
}
