// Stand-in for the team platform's foundation ui utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.ui.util;

public class FoundationUIUtils {
}
