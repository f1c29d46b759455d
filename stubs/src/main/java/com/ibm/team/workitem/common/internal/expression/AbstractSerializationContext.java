// Stand-in for the team platform's abstract serialization context (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;

public abstract class AbstractSerializationContext {

	// Stand-in: what a serializer needs to know about the query it reads.

	/** The query type of the query. */
	protected abstract String getQueryType();

	/** The repository that item values belong to. */
	public abstract Object getOrigin();
}
