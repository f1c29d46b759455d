// Stand-in for the team platform's history bin (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core;

public class HistoryBin {

	// Stand-in: readable ages of history entries.

	/** How long ago the date was, e.g. "5 minutes ago", "3 days ago". */
	public static String getReadableTimeDif(java.util.Date date) {
		long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000);
		long[] units = { 365L * 24 * 3600, 30L * 24 * 3600, 7L * 24 * 3600, 24 * 3600, 3600, 60, 1 };
		String[] names = { "year", "month", "week", "day", "hour", "minute", "second" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		for (int i = 0; i < units.length; i++) {
			long count = seconds / units[i];
			if (count > 0)
				return count + " " + names[i] + (count == 1 ? "" : "s") + " ago"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		return "just now"; //$NON-NLS-1$
	}
}
