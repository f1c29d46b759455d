// Stand-in for the team platform's editable expression (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;

public class EditableExpression {
}
