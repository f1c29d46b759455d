// Stand-in for the team platform's duration (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

/** A length of time in milliseconds; a negative value means "not specified". */
public class Duration {

	private final long fMilliseconds;

	public Duration(long milliseconds) {
		fMilliseconds = milliseconds;
	}

	public boolean isSpecified() {
		return fMilliseconds >= 0;
	}

	public long longValue() {
		return fMilliseconds;
	}
}
