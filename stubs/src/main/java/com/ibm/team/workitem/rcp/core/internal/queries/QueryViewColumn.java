// Stand-in for the team platform's query view column (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.core.internal.queries;

public class QueryViewColumn {

	// Stand-in: a column of a query results view: a work item attribute.
	private final String fAttributeIdentifier;

	public QueryViewColumn(String attributeIdentifier) {
		fAttributeIdentifier = attributeIdentifier;
	}

	public String getAttributeIdentifier() {
		return fAttributeIdentifier;
	}
}
