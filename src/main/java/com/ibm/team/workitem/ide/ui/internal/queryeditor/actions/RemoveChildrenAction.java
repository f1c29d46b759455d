/*
 * Action that asks a term to remove all of its expressions, shown with the clear-section icon and
 * label.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.actions;

import com.ibm.team.workitem.common.internal.expression.EditableTerm;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;

import org.eclipse.jface.action.Action;

public class RemoveChildrenAction extends Action {
	
	private final EditableTerm fTerm;

	public RemoveChildrenAction(EditableTerm term) {
		fTerm = term;
		setImageDescriptor(ImagePool.CLEAR_SECTION_ICON);
		setText(Messages.RemoveChildrenAction_LABEL);
	}

	@Override
	public void run() {
		fTerm.removeAllExpressions();
	}
}
