// Stand-in for the team platform's query type registry (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.query;

public class QueryTypeRegistry {
}
