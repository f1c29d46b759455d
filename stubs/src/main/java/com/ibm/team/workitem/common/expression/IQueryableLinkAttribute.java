// Stand-in for the team platform's queryable link attribute (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

public interface IQueryableLinkAttribute {
}
