// Stand-in for the team platform's scored result (not served by any registry): only what this plug-in calls.
package com.ibm.team.fulltext.common.model;

public interface IScoredResult {

	/** A link to what was found. */
	com.ibm.team.foundation.common.URIReference getResult();

	/** How well it matches, scaled by 100000 (100000: every word matches). */
	int getScore();
}
