// Stand-in for the team platform's dates (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common.internal.util;

public class Dates {
}
