// Stand-in for the team platform's query view (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.core.internal.queries;

public class QueryView {
}
