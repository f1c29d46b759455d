// Stand-in for the team platform's editable attribute expression (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;

import java.util.ArrayList;
import java.util.List;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;

/** A query condition being edited: an attribute, an operator and the values to compare with. */
public class EditableAttributeExpression extends EditableExpression {

    private final IQueryableAttribute fAttribute;
    private AttributeOperation fOperator;
    private final List<Object> fValues = new ArrayList<Object>();

    public EditableAttributeExpression(IQueryableAttribute attribute, AttributeOperation operator) {
        fAttribute = attribute;
        fOperator = operator;
    }

    public IQueryableAttribute getAttribute() {
        return fAttribute;
    }

    public AttributeOperation getOperator() {
        return fOperator;
    }

    public List<Object> getValues() {
        return fValues;
    }
}
