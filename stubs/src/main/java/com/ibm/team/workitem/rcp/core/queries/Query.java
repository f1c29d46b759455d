// Stand-in for the team platform's query (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.core.queries;

public class Query {
}
