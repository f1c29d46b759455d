// Stand-in for the team platform's select clause (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

public class SelectClause {
}
