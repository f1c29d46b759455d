// Stand-in for the team platform's dates (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common.internal.util;

public class Dates {

	/** Compares two dates: negative when the first is earlier. */
	public static int compareTo(java.util.Date date1, java.util.Date date2) {
		return Long.compare(date1.getTime(), date2.getTime());
	}
}
