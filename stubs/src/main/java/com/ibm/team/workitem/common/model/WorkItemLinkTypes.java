// Stand-in for the team platform's work item link types (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import java.util.Collections;
import java.util.Set;

public class WorkItemLinkTypes {

	/**
	 * The link types whose ends are resolved in a global configuration (product line engineering);
	 * the stand-in's link types (team.platform.stubs.internal.LinkTypes) include none.
	 */
	public static final Set<String> ALL_PLE_LINK_TYPES = Collections.emptySet();

	/** True when both ends of the link type are the same end (e.g. "related"). */
	public static boolean isSymmetric(ILinkType linkType) {
		return linkType.getSourceEndPointDescriptor().getId().equals(linkType.getTargetEndPointDescriptor().getId());
	}

	public static boolean isSymmetric(IEndPointDescriptor endPoint) {
		return isSymmetric(endPoint.getLinkType());
	}

	/** The end point of the reference in its link, or the one a new reference was added at; else null. */
	public static IEndPointDescriptor getEndPointDescriptor(IReference reference) {
		if (reference instanceof com.ibm.team.links.internal.links.Reference)
			return ((com.ibm.team.links.internal.links.Reference) reference).getEndPoint();
		return reference.getLink() == null ? null : reference.getLink().getThisEndpointDescriptor(reference);
	}

	/** True when users may add links at the end point: the link types that are not internal. */
	public static boolean isUserWritable(IEndPointDescriptor endPoint) {
		return !endPoint.getLinkType().isInternal();
	}

	/** True when users may delete links at the end point: the link types that are not internal. */
	public static boolean isUserDeletable(IEndPointDescriptor endPoint) {
		return !endPoint.getLinkType().isInternal();
	}

	/** True for the end points of cross-tool (OSLC) link types. */
	public static boolean isCalmLink(IEndPointDescriptor endPoint) {
		return CALMLinkTypeInformationRegistry.getLinkTypeInformation(endPoint.getLinkType()) != null;
	}

	/** The longest link comment (the label of a linked item) that is stored; setting workitem.maxReferenceCommentLength, 250 by default. */
	public static int getMaxReferenceCommentLength() {
		return Integer.getInteger("workitem.maxReferenceCommentLength", 250).intValue(); //$NON-NLS-1$
	}
}
