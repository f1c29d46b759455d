// Stand-in for the team platform's queryable attribute path (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class QueryableAttributePath {
}
