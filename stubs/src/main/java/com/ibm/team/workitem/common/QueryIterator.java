// Stand-in for the team platform's query iterator (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common;

public class QueryIterator<T> {
}
