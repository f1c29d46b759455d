// Stand-in for the team platform's range (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.timeline;

public class Range {

    private final long fStart;
    private final long fEnd;

    /** The time from start to end, in milliseconds since 1970. */
    public Range(long start, long end) {
        fStart = start;
        fEnd = end;
    }

    public long getStart() {
        return fStart;
    }

    public long getEnd() {
        return fEnd;
    }

    public boolean contains(long time) {
        return time >= fStart && time <= fEnd;
    }
}
