// Stand-in for the team platform's timeline utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.timeline;

public class TimelineUtils {

    /** The time at the start of its day (local time). */
    public static long trimToDay(long time) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
