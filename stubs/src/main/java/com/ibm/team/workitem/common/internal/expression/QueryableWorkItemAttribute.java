// Stand-in for the team platform's queryable work item attribute (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;

public class QueryableWorkItemAttribute implements com.ibm.team.workitem.common.expression.IQueryableAttribute {

	// Stand-in: a work item attribute (its definition, when known) as a query condition's attribute.
	private final String fIdentifier;
	private final com.ibm.team.workitem.common.model.IAttribute fAttribute;

	public QueryableWorkItemAttribute(String identifier) {
		fIdentifier = identifier;
		fAttribute = null;
	}

	public QueryableWorkItemAttribute(com.ibm.team.workitem.common.model.IAttribute attribute) {
		fIdentifier = attribute.getIdentifier();
		fAttribute = attribute;
	}

	public String getIdentifier() {
		return fIdentifier;
	}

	public String getDisplayName() {
		return fAttribute != null ? fAttribute.getDisplayName() : fIdentifier;
	}
}
