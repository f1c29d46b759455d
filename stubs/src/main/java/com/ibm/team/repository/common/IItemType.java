// Stand-in for the team platform's item type (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public interface IItemType {

	String getName();

	String getNamespaceURI();

	/** A handle of this type; the origin is not set. */
	IItemHandle createItemHandle(UUID itemId, UUID stateId);

	/** A new item of this type (a working copy with a new item id) for the given repository. */
	IItem createItem(Object origin);

	/** The largest size of a string property, in characters. */
	long getMaxSize(String propertyName);

	interface IRegistry {
		IRegistry INSTANCE = team.platform.stubs.internal.ItemTypeImpl.REGISTRY;

		IItemType getItemType(String name, String namespaceURI);
	}
}
