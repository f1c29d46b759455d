// Stand-in for the team platform's image url pool (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class ImageURLPool {

	/** Overlays of work item icons (resolved and in-progress states); null when the image is not there. */
	public static final java.net.URL WORKITEM_COMPLETE_OVR = ImageURLPool.class.getResource("/icons/ovr16/complete_ovr.gif"); //$NON-NLS-1$
	public static final java.net.URL WORKITEM_IN_PROGRESS_OVR = ImageURLPool.class.getResource("/icons/ovr16/inprogress_ovr.gif"); //$NON-NLS-1$
}
