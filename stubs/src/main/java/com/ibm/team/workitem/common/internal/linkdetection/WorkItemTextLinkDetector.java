// Stand-in for the team platform's work item text link detector (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.linkdetection;

public class WorkItemTextLinkDetector {
    public static class DetectedWorkItemTextLink extends com.ibm.team.foundation.common.DetectedTextLink {
    }
}
