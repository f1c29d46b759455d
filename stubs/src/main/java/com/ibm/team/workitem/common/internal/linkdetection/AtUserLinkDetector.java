// Stand-in for the team platform's at user link detector (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.linkdetection;

public class AtUserLinkDetector {
    public static class DetectedAtUserLink extends com.ibm.team.foundation.common.DetectedTextLink {
    }
}
