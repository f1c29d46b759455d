// Stand-in for the team platform's link type filter (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public interface ILinkTypeFilter {

	/** True when links of the type are left out (e.g. not offered in a menu). */
	boolean filters(com.ibm.team.links.common.registry.ILinkType linkType);
}
