// Stand-in for the team platform's work item end points (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;

public class WorkItemEndPoints {

	// The end points of the work item link types (team.platform.stubs.internal.LinkTypes) that show at a work item.
	public static final IEndPointDescriptor RELATED_WORK_ITEM = target("com.ibm.team.workitem.linktype.relatedworkitem"); //$NON-NLS-1$
	public static final IEndPointDescriptor DUPLICATE_OF_WORK_ITEM = target("com.ibm.team.workitem.linktype.duplicateworkitem"); //$NON-NLS-1$
	public static final IEndPointDescriptor DUPLICATE_WORK_ITEM = source("com.ibm.team.workitem.linktype.duplicateworkitem"); //$NON-NLS-1$
	public static final IEndPointDescriptor COPIED_WORK_ITEM = source("com.ibm.team.workitem.linktype.copiedworkitem"); //$NON-NLS-1$
	public static final IEndPointDescriptor MENTIONS = target("com.ibm.team.workitem.linktype.mentions"); //$NON-NLS-1$
	public static final IEndPointDescriptor ATTACHMENT = target("com.ibm.team.workitem.linktype.attachment"); //$NON-NLS-1$
	public static final IEndPointDescriptor RELATED_ARTIFACT = target("com.ibm.team.workitem.linktype.relatedartifact"); //$NON-NLS-1$

	private static IEndPointDescriptor source(String linkTypeId) {
		return ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId).getSourceEndPointDescriptor();
	}

	private static IEndPointDescriptor target(String linkTypeId) {
		return ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId).getTargetEndPointDescriptor();
	}
}
