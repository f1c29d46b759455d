// Stand-in for the team platform's reference position (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core.text;

public class ReferencePosition {
}
