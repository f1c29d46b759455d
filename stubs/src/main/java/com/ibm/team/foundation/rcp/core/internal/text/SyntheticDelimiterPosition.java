// Stand-in for the team platform's synthetic delimiter position (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core.internal.text;

public class SyntheticDelimiterPosition {
}
