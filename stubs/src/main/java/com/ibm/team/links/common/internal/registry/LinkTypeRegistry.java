// Stand-in for the team platform's link type registry (not served by any registry): only what this plug-in calls.
package com.ibm.team.links.common.internal.registry;

import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;

public class LinkTypeRegistry {

	public static final LinkTypeRegistry INSTANCE = new LinkTypeRegistry();

	public ILinkType getLinkType(String linkTypeId) {
		return ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
	}
}
