// Stand-in for the team platform's editable term (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;

public class EditableTerm extends com.ibm.team.workitem.common.internal.expression.EditableExpression {
}
