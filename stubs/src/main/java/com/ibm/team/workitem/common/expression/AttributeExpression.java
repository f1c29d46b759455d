// Stand-in for the team platform's attribute expression (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IAttribute;

public class AttributeExpression extends com.ibm.team.workitem.common.expression.Expression {

    // Stand-in: a condition on one attribute (evaluated by team.platform.stubs.internal.Queries).
    private final IQueryableAttribute fAttribute;
    private final AttributeOperation fOperation;
    private final Object fValue;

    protected AttributeExpression() {
        this(null, null, null);
    }

    public AttributeExpression(IQueryableAttribute attribute, AttributeOperation operation, Object value) {
        fAttribute = attribute;
        fOperation = operation;
        fValue = value;
    }

    /** A condition on a work item attribute (its queryable attribute has the attribute's identifier). */
    public AttributeExpression(IAuditableCommon auditableCommon, IAttribute attribute, AttributeOperation operation, Object value) {
        this(new com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute(attribute), operation, value);
    }

    public IQueryableAttribute getAttribute() {
        return fAttribute;
    }

    public AttributeOperation getOperation() {
        return fOperation;
    }

    public Object getValue() {
        return fValue;
    }
}
