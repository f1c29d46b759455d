// Stand-in for the team platform's attribute types (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class AttributeTypes {

	/*
	 * A list type is named after the type of its values: "<contained type>List" (e.g. contributorList,
	 * workItemList), and an enumeration list "enumerationList$<enumeration id>".
	 */
	private static final String LIST_SUFFIX = "List"; //$NON-NLS-1$
	private static final String ENUMERATION_LIST_PREFIX = "enumerationList$"; //$NON-NLS-1$

	public static boolean isListAttributeType(String type) {
		return getContainedType(type) != null;
	}

	/** The type of the values of a list type, or null for a type that is no list type. */
	public static String getContainedType(String type) {
		if (type == null)
			return null;
		if (type.startsWith(ENUMERATION_LIST_PREFIX))
			return type.substring(ENUMERATION_LIST_PREFIX.length());
		if (type.endsWith(LIST_SUFFIX) && type.length() > LIST_SUFFIX.length())
			return type.substring(0, type.length() - LIST_SUFFIX.length());
		return null;
	}
}
