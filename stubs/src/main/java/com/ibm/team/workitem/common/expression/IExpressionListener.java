// Stand-in for the team platform's expression listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

public interface IExpressionListener {
}
