/*
 * Edits a tags condition that takes its values from one of two sources. When the operator is
 * equals or not equals and a value check box is ticked, the checked values are used and the text
 * control is disabled. Otherwise the text control's selection supplies the values. Operator and
 * check box changes recompute enablement before rewriting the values, and loading an expression
 * with no values ticks the first check box.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TextConditionControl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class TagsPart extends ConditionPart {

    public TagsPart(EditableAttributeExpression expression) {
        super(expression);
    }

    @Override
    protected void createPartContent(Composite contentArea) {
        super.createPartContent(contentArea);
        // Sets the initial enablement once the inherited controls exist.
        enableControls();
    }

    @Override
    protected void handleValueSelectionEvent(SelectionEvent e) {
        enableControls();
        updateConditionValues();
    }

    @Override
    protected void handleSelectionChanged(SelectionChangedEvent event) {
        // A text selection does not change which controls are enabled, so only the values are
        // rewritten.
        updateConditionValues();
    }

    @Override
    protected void handleSetOperator(AttributeOperation operator) {
        // Enablement is recomputed after the base class applies the operator, because the check
        // boxes are enabled only for equals and not equals.
        super.handleSetOperator(operator);
        enableControls();
        updateConditionValues();
    }

    private void enableControls() {
        getConditionControl().setEnabled(!isTagsUnassignedSet());
        enableValueCheckBoxes(isEqualsOperator());
    }

    /**
     * Replaces the expression's values entirely: checked values in check box mode, otherwise every
     * element of a structured text selection. A non-structured selection leaves the list empty.
     */
    private void updateConditionValues() {
        List<Object> values = new ArrayList<Object>();
        if (isTagsUnassignedSet()) {
            values.addAll(getCheckedValues());
        } else {
            ISelection selection = ((TextConditionControl) getConditionControl()).getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                values.addAll(structuredSelection.toList());
            }
        }
        ((EditableAttributeExpression) getCondition()).setValues(values);
    }

    @Override
    protected void updateValues() {
        // Only emptiness is checked here. With values present, the base class restores the
        // controls from them.
        ItemHandleAwareHashSet<Object> valueSet = new ItemHandleAwareHashSet<Object>(((EditableAttributeExpression) getCondition()).getValues());
        if (valueSet.isEmpty()) {
            // select the unassigned option
            getValueCheckboxes().get(0).setSelection(true);
            // update dependencies
            enableControls();
            updateConditionValues();
        } else {
            super.updateValues();
        }
    }

    private boolean isEqualsOperator() {
        return ((EditableAttributeExpression) getCondition()).getOperator().equals(AttributeOperation.EQUALS)
                || ((EditableAttributeExpression) getCondition()).getOperator().equals(AttributeOperation.NOT_EQUALS);
    }

    /**
     * Under any operator other than equals or not equals, ticked check boxes are ignored.
     */
    private boolean isTagsUnassignedSet() {
	    return isEqualsOperator() && getCheckedValues().size() > 0;
	}
}
