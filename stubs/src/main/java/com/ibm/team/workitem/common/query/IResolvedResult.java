// Stand-in for the team platform's resolved result (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.query;

public interface IResolvedResult<T> {

	/** The item found. */
	T getItem();

	/** How well it matches, from 0 to 1. */
	double getScore();
}
