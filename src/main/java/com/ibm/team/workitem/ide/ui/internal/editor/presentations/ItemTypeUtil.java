package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * ItemTypeUtil is a utility for handling item types.
 */
public class ItemTypeUtil {

	/**
	 * Return a well-known (preference) name for the given item type
	 * @param itemType
	 * @return the preference name for the item type
	 */
	public static String getTypeName(IItemType itemType) {
		// Namespace and simple name are joined with a dot, for example "ns.Foo" for namespace "ns"
		// and name "Foo".
		return itemType.getNamespaceURI() + "." + itemType.getName(); //$NON-NLS-1$
	}
	
	/**
	 * Return the item type for the given preference name
	 * 
	 * @param typeName
	 * @return the item type
	 */
	public static IItemType getItemType(String typeName) {
		// The split uses the last dot, so dots inside the namespace survive: "a.b.Foo" gives
		// namespace "a.b" and name "Foo". A name with no dot gives null.
		int dot = typeName.lastIndexOf('.');
		if (dot != -1) {
			String namespace = typeName.substring(0, dot);
			String simpleName = typeName.substring(dot+1);
			return IItemType.IRegistry.INSTANCE.getItemType(simpleName, namespace);
		}
		return null;
	}
	
	/**
	 * @return the {@link IItemType} for the repository's base <code>Item</code> type
	 */
	public static IItemType getItemItemType() {
		IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(RepositoryPackage.eINSTANCE.getItem().getName(), "com.ibm.team.repository"); //$NON-NLS-1$
		return itemType;
	}
	
}
