// Stand-in for the team platform's emf helper (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class EMFHelper {

	/** A copy of the item with its own properties (still a working copy when the item is one); other values are returned as they are. */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T object) {
		if (object instanceof com.ibm.team.repository.common.model.Auditable) {
			com.ibm.team.repository.common.model.Auditable item = (com.ibm.team.repository.common.model.Auditable) object;
			return (T) (item.isWorkingCopy() ? item.getWorkingCopy() : item.copy());
		}
		return object;
	}
}
