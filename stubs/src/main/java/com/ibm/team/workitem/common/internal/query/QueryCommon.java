// Stand-in for the team platform's query common (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.query;

public class QueryCommon {
}
