// Stand-in for the team platform's link type registry (not served by any registry): only what this plug-in calls.
package com.ibm.team.links.common.registry;

import java.util.Collection;

public interface ILinkTypeRegistry {

	/** The link types of the work item platform (team.platform.stubs.internal.LinkTypes). */
	ILinkTypeRegistry INSTANCE = team.platform.stubs.internal.LinkTypes.REGISTRY;

	ILinkType getLinkType(String linkTypeId);

	boolean isRegistered(String linkTypeId);

	Collection<ILinkType> allEntries();
}
