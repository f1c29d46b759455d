// Stand-in for the team platform's detected text link (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common;

public class DetectedTextLink {
}
