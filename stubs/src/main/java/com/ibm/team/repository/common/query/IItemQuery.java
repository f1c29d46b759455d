// Stand-in for the team platform's item query (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.query;

public interface IItemQuery {

	/** Makes queries. */
	interface IFactory {
		IItemQuery newInstance(Object queryModel);
	}

	IFactory FACTORY = team.platform.stubs.internal.ItemQuery.FACTORY;

	/** This query restricted to the items that meet the predicate. */
	IItemQuery filter(com.ibm.team.repository.common.query.ast.IPredicate predicate);
}
