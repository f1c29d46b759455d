/*
 * Pairs a project area handle with an editable attribute expression for a condition control.
 * getValues asks the expression for its values on every call instead of storing them, so it
 * reflects the expression's state at the time of the call.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;

import java.util.Collection;

/**
 * An immutable simple carrier of two values.
 *
 */
public class ConditionControlInput {

	private final IProjectAreaHandle fProjectArea;
	private final EditableAttributeExpression fExpression;

	public ConditionControlInput(IProjectAreaHandle projectArea, EditableAttributeExpression expression) {
		fProjectArea = projectArea;
		fExpression = expression;
	}

	public IProjectAreaHandle getProjectArea() {
		return fProjectArea;
	}

	public Collection<Object> getValues() {
		return fExpression.getValues();
	}

	public EditableAttributeExpression getExpression() {
		return fExpression;
	}

}
