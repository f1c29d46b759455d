// Stand-in for the team platform's emf helper (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class EMFHelper {

	/** A new item (a working copy) of the item's type with the item's properties; other values are returned as they are. */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T object) {
		if (object instanceof com.ibm.team.repository.common.model.Auditable) {
			com.ibm.team.repository.common.model.Auditable item = (com.ibm.team.repository.common.model.Auditable) object;
			com.ibm.team.repository.common.model.Auditable copy = (com.ibm.team.repository.common.model.Auditable) item.getItemType().createItem(item.getOrigin());
			copy.getProperties().putAll(item.getProperties());
			return (T) copy;
		}
		return object;
	}
}
