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

	/** The string types (single line text). */
	public static final java.util.Set<String> STRING_TYPES = new java.util.HashSet<String>(java.util.Arrays.asList("smallString", "mediumString", "string")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** The HTML types. */
	public static final java.util.Set<String> HTML_TYPES = new java.util.HashSet<String>(java.util.Arrays.asList("smallHtml", "mediumHtml", "html")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** The types of single items: the item type of their values. */
	private static final java.util.Map<String, com.ibm.team.repository.common.IItemType> ITEM_TYPES = new java.util.HashMap<String, com.ibm.team.repository.common.IItemType>();
	static {
		ITEM_TYPES.put("contributor", com.ibm.team.repository.common.IContributor.ITEM_TYPE); //$NON-NLS-1$
		ITEM_TYPES.put("category", ICategory.ITEM_TYPE); //$NON-NLS-1$
		ITEM_TYPES.put("deliverable", IDeliverable.ITEM_TYPE); //$NON-NLS-1$
		ITEM_TYPES.put("interval", com.ibm.team.process.common.IIteration.ITEM_TYPE); //$NON-NLS-1$
		ITEM_TYPES.put("iteration", com.ibm.team.process.common.IIteration.ITEM_TYPE); //$NON-NLS-1$
		ITEM_TYPES.put("workItem", IWorkItem.ITEM_TYPE); //$NON-NLS-1$
		ITEM_TYPES.put("projectArea", com.ibm.team.process.common.IProjectArea.ITEM_TYPE); //$NON-NLS-1$
		ITEM_TYPES.put("teamArea", com.ibm.team.process.common.ITeamArea.ITEM_TYPE); //$NON-NLS-1$
	}

	/** The types that are neither enumerations nor lists. */
	private static final java.util.Set<String> BUILT_IN_TYPES = new java.util.HashSet<String>(java.util.Arrays.asList(
			"text", "integer", "long", "decimal", "boolean", "timestamp", "duration", "uuid", "tags", "type", "state", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
			"resolution", "processArea", "item")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** An enumeration type is any type that is not built in and no list: its id is the enumeration's id. */
	public static boolean isEnumerationAttributeType(String type) {
		return type != null && !STRING_TYPES.contains(type) && !HTML_TYPES.contains(type) && !ITEM_TYPES.containsKey(type)
				&& !BUILT_IN_TYPES.contains(type) && !isListAttributeType(type);
	}

	public static boolean isEnumerationListAttributeType(String type) {
		return type != null && type.startsWith(ENUMERATION_LIST_PREFIX);
	}

	/** The item type of the values of an item type ("contributor", "category", ...), or null. */
	public static com.ibm.team.repository.common.IItemType getItemType(String type) {
		return type == null ? null : ITEM_TYPES.get(type);
	}

	public static boolean isItemAttributeType(String type) {
		return getItemType(type) != null;
	}

	/** The attribute type with the id; an enumeration list type knows its enumeration. */
	public static AttributeType getAttributeType(String type) {
		if (isEnumerationListAttributeType(type)) {
			return new com.ibm.team.workitem.common.internal.model.EnumerationListAttributeType(type);
		}
		return type == null ? null : new AttributeType(type);
	}

	/** The built-in attribute types with their display names, in the order they are offered. */
	private static final java.util.Map<String, String> DISPLAY_NAMES = new java.util.LinkedHashMap<String, String>();
	static {
		String[] names = { "smallString", "Small String", "mediumString", "Medium String", "string", "Large String", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"smallHtml", "Small HTML", "mediumHtml", "Medium HTML", "html", "Large HTML", "integer", "Integer", "long", "Long", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
				"decimal", "Decimal", "boolean", "Boolean", "timestamp", "Timestamp", "duration", "Duration", "tags", "Tags", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
				"contributor", "Contributor", "category", "Category", "interval", "Iteration", "deliverable", "Release", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				"workItem", "Work Item", "projectArea", "Project Area", "teamArea", "Team Area", "contributorList", "Contributor List", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				"workItemList", "Work Item List", "type", "Type", "state", "State", "resolution", "Resolution", "uuid", "UUID" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		for (int i = 0; i < names.length; i += 2)
			DISPLAY_NAMES.put(names[i], names[i + 1]);
	}

	/** The types the work item internals use, which no custom attribute may have. */
	private static final java.util.Set<String> INTERNAL_TYPES = new java.util.HashSet<String>(java.util.Arrays.asList("type", "state", "resolution", "uuid")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/** The built-in attribute types (enumerations are not among them). */
	public static java.util.List<AttributeType> getAttributeTypes() {
		java.util.List<AttributeType> types = new java.util.ArrayList<AttributeType>();
		for (String type : DISPLAY_NAMES.keySet())
			types.add(new AttributeType(type));
		return types;
	}

	/** Custom attributes may have any type but the internal ones: built-in types, enumerations and their lists. */
	public static boolean isSupportedCustomAttributeType(String type) {
		return type != null && !INTERNAL_TYPES.contains(type) && (DISPLAY_NAMES.containsKey(type) || isEnumerationAttributeType(type) || isEnumerationListAttributeType(type));
	}

	/** The name shown for the type: a built-in type's name, "<enumeration> List" for an enumeration list, else the id. */
	public static String getDisplayName(Object context, String type) {
		String name = DISPLAY_NAMES.get(type);
		if (name != null)
			return name;
		if (isEnumerationListAttributeType(type))
			return getContainedType(type) + " List"; //$NON-NLS-1$
		return type;
	}

	/** Whether the type is a list of items (e.g. contributorList, workItemList). */
	public static boolean isItemListAttributeType(String type) {
		return isListAttributeType(type) && isItemAttributeType(getContainedType(type));
	}

	/** The attribute types whose values are extended rich text (full HTML: tables, styles, images), not the basic markup of other HTML types. */
	public static final java.util.Set<String> EXTENDED_RICH_TEXT_TYPES = java.util.Collections.unmodifiableSet(new java.util.HashSet<String>(java.util.Arrays.asList("html"))); //$NON-NLS-1$

	/** The types of plain values (text, numbers, booleans, times): neither items, enumerations nor lists. */
	private static final java.util.Set<String> PRIMITIVE_TYPES = new java.util.HashSet<String>(java.util.Arrays.asList("text", "integer", "long", "decimal", "boolean", "timestamp", "duration", "uuid")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	public static boolean isPrimitiveAttributeType(String type) {
		return STRING_TYPES.contains(type) || HTML_TYPES.contains(type) || PRIMITIVE_TYPES.contains(type);
	}
}
