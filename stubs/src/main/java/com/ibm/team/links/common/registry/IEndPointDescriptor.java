// Stand-in for the team platform's end point descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.links.common.registry;

import com.ibm.team.repository.common.IItemType;
import java.net.URL;

public interface IEndPointDescriptor {

	String getId();

	String getDisplayName();

	ILinkType getLinkType();

	/** True for the link type's source end, false for its target end. */
	boolean isSource();

	/** The type of the items at this end, or null when this end holds URIs. */
	IItemType getReferencedItemType();

	URL getIcon();

	boolean isSingleValued();

	boolean isMultiValued();
}
