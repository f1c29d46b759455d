// Stand-in for the team platform's range (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.timeline;

public class Range {
}
