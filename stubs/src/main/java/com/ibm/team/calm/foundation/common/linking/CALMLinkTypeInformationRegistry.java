// Stand-in for the team platform's cross-tool link type information registry (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.common.IItemType;
import java.util.ArrayList;
import java.util.List;

public class CALMLinkTypeInformationRegistry {

	/*
	 * The cross-tool (OSLC) link types known to the client: links to change requests (OSLC change
	 * management), which the work item repositories serve with their item pickers.
	 */
	private static final List<CALMLinkTypeInformation> fgLinkTypes = new ArrayList<CALMLinkTypeInformation>(java.util.Arrays.asList(
			new CALMLinkTypeInformation(team.platform.stubs.internal.LinkTypes.REGISTRY.getLinkType("com.ibm.team.workitem.linktype.relatedChangeRequest"), //$NON-NLS-1$
					"team.platform.stubs.changeManagement", "oslc_cm", true))); //$NON-NLS-1$ //$NON-NLS-2$

	/** The cross-tool information of the link type, or null for a link type of this repository alone. */
	public static CALMLinkTypeInformation getLinkTypeInformation(ILinkType linkType) {
		for (CALMLinkTypeInformation information : fgLinkTypes)
			if (information.getItemLinkType() == linkType)
				return information;
		return null;
	}

	/** The cross-tool link types whose links start at items of the type. */
	public static List<CALMLinkTypeInformation> getAllLinkTypeInformations(IItemType itemType) {
		List<CALMLinkTypeInformation> result = new ArrayList<CALMLinkTypeInformation>();
		for (CALMLinkTypeInformation information : fgLinkTypes)
			if (information.getItemLinkType().getSourceEndPointDescriptor().getReferencedItemType() == itemType)
				result.add(information);
		return result;
	}
}
