// Stand-in for the team platform's queryable attribute factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

public interface IQueryableAttributeFactory {
}
