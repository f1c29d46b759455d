// Stand-in for the team platform's attachment link detector (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.linkdetection;

public class AttachmentLinkDetector {
    public static class DetectedAttachmentLink extends com.ibm.team.foundation.common.DetectedTextLink {
    }
}
