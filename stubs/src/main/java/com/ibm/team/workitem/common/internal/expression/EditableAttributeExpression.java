// Stand-in for the team platform's editable attribute expression (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;
import java.util.Collection;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.ExpressionChangeEvent;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;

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

    /** A copy of the condition's attribute, operator and values (not in any term). */
    public EditableAttributeExpression(EditableAttributeExpression expression) {
        this(expression.getAttribute(), expression.getOperator());
        fValues.addAll(expression.getValues());
    }

    public void setOperator(AttributeOperation operator) {
        if (!operator.equals(fOperator)) {
            fOperator = operator;
            fireExpressionChanged(ExpressionChangeEvent.Type.CONDITION_OPERATOR_CHANGED, null);
        }
    }

    public void setValues(Collection<Object> values) {
        List<Object> copy = new ArrayList<Object>(values);
        fValues.clear();
        fValues.addAll(copy);
        fireExpressionChanged(ExpressionChangeEvent.Type.CONDITION_VALUE_CHANGED, null);
    }

    public void addValue(Object value) {
        if (!fValues.contains(value)) {
            fValues.add(value);
            fireExpressionChanged(ExpressionChangeEvent.Type.CONDITION_VALUE_CHANGED, null);
        }
    }

    public void removeValue(Object value) {
        if (fValues.remove(value)) {
            fireExpressionChanged(ExpressionChangeEvent.Type.CONDITION_VALUE_CHANGED, null);
        }
    }

    /**
     * The condition as a query expression: one attribute expression over all plain values, and one
     * variable attribute expression per variable (joined with OR, or AND for the negative operators).
     * Null when an operator that compares with values has none, i.e. the condition does not restrict.
     */
    @Override
    public Expression createExpression() {
        boolean needsValues = !fOperator.equals(AttributeOperation.EXISTS) && !fOperator.equals(AttributeOperation.LINK_EXISTS)
                && !fOperator.equals(AttributeOperation.LINK_NOT_EXISTS);
        List<Object> plain = new ArrayList<Object>();
        List<Expression> expressions = new ArrayList<Expression>();
        for (Object value : fValues) {
            if (value instanceof IAttributeVariable) {
                expressions.add(new VariableAttributeExpression(fAttribute, fOperator, (IAttributeVariable<?>) value));
            } else {
                plain.add(value);
            }
        }
        if (!plain.isEmpty() || !needsValues) {
            expressions.add(0, new AttributeExpression(fAttribute, fOperator, plain.isEmpty() ? null : plain.size() == 1 ? plain.get(0) : plain));
        }
        if (expressions.isEmpty()) {
            return null;
        }
        if (expressions.size() == 1) {
            return expressions.get(0);
        }
        boolean negative = fOperator.equals(AttributeOperation.NOT_EQUALS) || fOperator.equals(AttributeOperation.NOT_MATCHES);
        return new Term(negative ? Term.Operator.AND : Term.Operator.OR, expressions.toArray(new Expression[expressions.size()]));
    }
}
