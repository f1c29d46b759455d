// Stand-in for the team platform's attribute column (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.attribute;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;

public class AttributeColumn {

	// Stand-in: a column of the query results: an attribute of the work items.
	private final IQueryableAttribute fAttribute;

	public AttributeColumn(IQueryableAttribute attribute) {
		fAttribute = attribute;
	}

	public IQueryableAttribute getAttribute() {
		return fAttribute;
	}
}
