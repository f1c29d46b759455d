// Stand-in for the team platform's enumerations helper (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal;

public class EnumerationsHelper {

	/** The item type of the enumerations stored in the repository. */
	public static team.platform.stubs.internal.ItemTypeImpl getEnumerationItemType() {
		return com.ibm.team.workitem.common.internal.enumeration.Enumeration.ITEM_TYPE;
	}
}
