// Stand-in for the team platform's uri link detector (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common;

public class URILinkDetector {
    public static class DetectedURITextLink extends com.ibm.team.foundation.common.DetectedTextLink {
    }
}
