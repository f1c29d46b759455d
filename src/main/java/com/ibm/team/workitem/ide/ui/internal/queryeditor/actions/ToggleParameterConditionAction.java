/*
 * Check-box action that marks a condition part as a parameter. Its label switches between the
 * enable and disable text to match the checked state.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.actions;

import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.part.AbstractConditionPart;

import org.eclipse.jface.action.Action;

public class ToggleParameterConditionAction extends Action {
	
	private final AbstractConditionPart fPart;
	private boolean fIsParameter = false;

	/**
	 * isEnabled sets whether the action can be used, not its checked state, which starts
	 * unchecked.
	 */
	public ToggleParameterConditionAction(AbstractConditionPart part, boolean isEnabled) {
		super(Messages.ToggleParameterConditionAction_LABEL_ENABLE, Action.AS_CHECK_BOX);
		fPart = part;
		setImageDescriptor(ImagePool.PARAMETER_CONDITION_ICON);
		setEnabled(isEnabled);
	}

	@Override
	public void run() {
		fPart.handleSetParameter(isChecked());
	}

	@Override
	public void setChecked(boolean checked) {
		// fIsParameter holds the checked state, so it is true when the action is
		// checked.
		fIsParameter = checked;
		if (!fIsParameter) {
			super.setText(Messages.ToggleParameterConditionAction_LABEL_ENABLE);
		}
		else {
			super.setText(Messages.ToggleParameterConditionAction_LABEL_DISABLE);
		}
		super.setChecked(checked);
	}

	/**
	 * Sets the state from code and notifies the part only when the state actually changes.
	 * Repeated calls with the same value do nothing.
	 */
	public void run(boolean isParameter) {
		if (fIsParameter != isParameter) {
			setChecked(isParameter);
			run();
		}
	}
}
