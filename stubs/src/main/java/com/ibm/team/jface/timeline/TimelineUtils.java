// Stand-in for the team platform's timeline utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.timeline;

public class TimelineUtils {
}
