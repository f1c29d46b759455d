// Stand-in for the team platform's sort criteria (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

public class SortCriteria {
}
