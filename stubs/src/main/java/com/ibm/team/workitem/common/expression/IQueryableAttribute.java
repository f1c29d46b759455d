// Stand-in for the team platform's queryable attribute (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

public interface IQueryableAttribute {

	/** The identifier of the work item attribute (IAttribute.getIdentifier()) this queryable attribute stands for. */
	String getIdentifier();

	/** The name of the attribute as shown to users. */
	String getDisplayName();
}
