// Stand-in for the team platform's variable attribute expression (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;
import com.ibm.team.workitem.common.expression.variables.RelativeDateVariable;
import com.ibm.team.workitem.common.model.AttributeOperation;

public class VariableAttributeExpression extends com.ibm.team.workitem.common.expression.AttributeExpression {

    // Stand-in: a condition whose value is a variable, resolved when the query runs.
    private final IAttributeVariable<?> fVariable;
    private Expression fParameterValue;

    public VariableAttributeExpression(IQueryableAttribute attribute, AttributeOperation operation, IAttributeVariable<?> variable) {
        super(attribute, operation, variable);
        fVariable = variable;
    }

    public IAttributeVariable<?> getVariable() {
        return fVariable;
    }

    /** The attribute of the condition. */
    public IQueryableAttribute getCachedAttribute() {
        return getAttribute();
    }

    /** Sets the condition that takes a parameter's place in the next run (null: no condition). */
    public void setParameterValue(Expression value) {
        fParameterValue = value;
    }

    /**
     * The condition to evaluate: for a parameter the condition set for this run (null when it sets
     * none), for a relative date the condition on the time it stands for now.
     */
    public Expression getResolvedExpression() {
        if (fVariable.isParameter()) {
            return fParameterValue;
        }
        if (fVariable instanceof RelativeDateVariable) {
            return new AttributeExpression(getAttribute(), getOperation(), ((RelativeDateVariable) fVariable).getValue());
        }
        return this;
    }
}
