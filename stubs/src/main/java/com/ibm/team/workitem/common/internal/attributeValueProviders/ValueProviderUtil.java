// Stand-in for the team platform's value provider util (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.attributeValueProviders;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ValueProviderUtil {

	/*
	 * Stand-in: reads and writes the parts of provider configurations that the platform's providers
	 * share (the elements below are children of the provider's element):
	 * - attributes of nested elements, found by a path of element names;
	 * - a map from keys (a role id, a source literal id; no key for the default entry) to literal ids:
	 *   <entry [key=""] [includeChildren="true"]><literal id=""/>...</entry>;
	 * - the enumerations of a dependent enumeration provider: <sourceEnumeration id="" attributeId=""/>,
	 *   <dependentEnumeration id=""/>;
	 * - the roles of a role based user provider: <projectArea role=""/>, <teamArea role="" path="team
	 *   area path, or ${current} for the work item's team area"/>.
	 */
	private static final String ENTRY = "entry"; //$NON-NLS-1$
	private static final String KEY = "key"; //$NON-NLS-1$
	private static final String LITERAL = "literal"; //$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String INCLUDE_CHILDREN = "includeChildren"; //$NON-NLS-1$
	private static final String SOURCE_ENUMERATION = "sourceEnumeration"; //$NON-NLS-1$
	private static final String DEPENDENT_ENUMERATION = "dependentEnumeration"; //$NON-NLS-1$
	private static final String ATTRIBUTE_ID = "attributeId"; //$NON-NLS-1$
	private static final String PROJECT_AREA = "projectArea"; //$NON-NLS-1$
	private static final String TEAM_AREA = "teamArea"; //$NON-NLS-1$
	private static final String ROLE = "role"; //$NON-NLS-1$
	private static final String PATH = "path"; //$NON-NLS-1$
	private static final String CURRENT = "${current}"; //$NON-NLS-1$

	private ValueProviderUtil() {
	}

	/** The attribute of the element at the path (element names below the configuration), or null. */
	public static String getConfigurationAttribute(Configuration configuration, String key, String[] path) {
		Configuration element = configuration;
		for (int i = 0; element != null && i < path.length; i++)
			element = element.getChild(path[i]);
		return element == null ? null : element.getString(key);
	}

	/** Sets the attribute of the element at the path (made when missing); true when the value changed. */
	public static boolean setConfigurationAttribute(Configuration configuration, String key, String value, String[] path) {
		Configuration element = configuration;
		for (String name : path)
			element = element.createChild(name);
		String old = element.getString(key);
		if (old == null ? value == null : old.equals(value))
			return false;
		element.setString(key, value);
		return true;
	}

	// the map

	private static Configuration getEntry(Configuration configuration, String key) {
		for (IConfiguration entry : configuration.getChildren(ENTRY)) {
			String entryKey = entry.getString(KEY);
			if (key == null ? entryKey == null : key.equals(entryKey))
				return (Configuration) entry;
		}
		return null;
	}

	private static Configuration createEntry(Configuration configuration, String key) {
		Configuration entry = getEntry(configuration, key);
		if (entry == null) {
			entry = newChild(configuration, ENTRY);
			entry.setString(KEY, key);
		}
		return entry;
	}

	private static Configuration newChild(Configuration configuration, String name) {
		Configuration child = new Configuration(new com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement(configuration.internalGetElement(), null, name, null));
		configuration.addChild(child);
		return child;
	}

	/** An entry without literals and without includeChildren says nothing: it is removed. */
	private static void removeIfEmpty(Configuration configuration, Configuration entry) {
		if (entry.getChildren(LITERAL).isEmpty() && entry.getString(INCLUDE_CHILDREN) == null)
			configuration.internalGetChildren().remove(entry);
	}

	/** Removes the whole map. */
	public static void clearMap(Configuration configuration) {
		configuration.internalGetChildren().removeAll(configuration.getChildren(ENTRY));
	}

	/** The literal ids of the key's entry (null: the default entry), in order; empty when there are none. */
	public static List<String> getLiteralIdentifiers(Configuration configuration, String key) {
		List<String> result = new ArrayList<String>();
		Configuration entry = getEntry(configuration, key);
		if (entry != null)
			for (IConfiguration literal : entry.getChildren(LITERAL))
				result.add(literal.getString(ID));
		return result;
	}

	/** Adds the literal to the key's entry (null: the default entry), unless it is there. */
	public static void addLiteral(Configuration configuration, String key, String literalId) {
		Configuration entry = createEntry(configuration, key);
		if (!getLiteralIdentifiers(configuration, key).contains(literalId))
			newChild(entry, LITERAL).setString(ID, literalId);
	}

	/** Removes the literal from the key's entry (null: the default entry). */
	public static void removeLiteral(Configuration configuration, String key, String literalId) {
		Configuration entry = getEntry(configuration, key);
		if (entry == null)
			return;
		for (Iterator<Configuration> it = entry.internalGetChildren().iterator(); it.hasNext();) {
			Configuration literal = it.next();
			if (LITERAL.equals(literal.getElementName()) && literalId.equals(literal.getString(ID)))
				it.remove();
		}
		removeIfEmpty(configuration, entry);
	}

	/** Removes the key's entry. */
	public static void removeEnumeration(Configuration configuration, String key) {
		Configuration entry = getEntry(configuration, key);
		if (entry != null)
			configuration.internalGetChildren().remove(entry);
	}

	/** Whether the key's entry also applies to the children of the key's element (iterations, categories, team areas...). */
	public static boolean isIncludeChildren(Configuration configuration, String key) {
		Configuration entry = getEntry(configuration, key);
		return entry != null && Boolean.parseBoolean(entry.getString(INCLUDE_CHILDREN));
	}

	public static void setIncludeChildren(Configuration configuration, String key, boolean includeChildren) {
		Configuration entry = createEntry(configuration, key);
		entry.setString(INCLUDE_CHILDREN, includeChildren ? Boolean.TRUE.toString() : null);
		removeIfEmpty(configuration, entry);
	}

	/** The single literal id that the key (a role id) maps to, or null. */
	public static String getMappedLiteral(Configuration configuration, String key) {
		List<String> literals = getLiteralIdentifiers(configuration, key);
		return literals.isEmpty() ? null : literals.get(0);
	}

	/** Maps the key (a role id) to the literal id; null removes the mapping. */
	public static void putMapLiteral(Configuration configuration, String key, String literalId) {
		removeEnumeration(configuration, key);
		if (literalId != null)
			addLiteral(configuration, key, literalId);
	}

	/** The key of the first entry that has one, or null. */
	public static String getFirstSourceEnumerationLiteralId(Configuration configuration) {
		for (IConfiguration entry : configuration.getChildren(ENTRY))
			if (entry.getString(KEY) != null)
				return entry.getString(KEY);
		return null;
	}

	/** The first literal id of all entries, or null. */
	public static String getFirstDependentEnumerationLiteralId(Configuration configuration) {
		for (IConfiguration entry : configuration.getChildren(ENTRY))
			for (IConfiguration literal : ((Configuration) entry).getChildren(LITERAL))
				return literal.getString(ID);
		return null;
	}

	// the enumerations of a dependent enumeration provider

	public static String getSourceAttributeId(Configuration configuration) {
		return getConfigurationAttribute(configuration, ATTRIBUTE_ID, new String[] { SOURCE_ENUMERATION });
	}

	public static void setSourceAttributeId(Configuration configuration, String attributeId) {
		setConfigurationAttribute(configuration, ATTRIBUTE_ID, attributeId, new String[] { SOURCE_ENUMERATION });
	}

	public static void setSourceEnumerationId(Configuration configuration, String enumerationId) {
		setConfigurationAttribute(configuration, ID, enumerationId, new String[] { SOURCE_ENUMERATION });
	}

	public static String getDependentEnumerationId(Configuration configuration) {
		return getConfigurationAttribute(configuration, ID, new String[] { DEPENDENT_ENUMERATION });
	}

	public static void setDependentEnumerationId(Configuration configuration, String enumerationId) {
		setConfigurationAttribute(configuration, ID, enumerationId, new String[] { DEPENDENT_ENUMERATION });
	}

	// the roles of a role based user provider

	public static void addRoleForCurrentProjectArea(Configuration configuration, String roleId) {
		newChild(configuration, PROJECT_AREA).setString(ROLE, roleId);
	}

	public static void addRoleForCurrentTeamArea(Configuration configuration, String roleId) {
		addRoleForSpecificTeamArea(configuration, roleId, CURRENT);
	}

	public static void addRoleForSpecificTeamArea(Configuration configuration, String roleId, String teamAreaPath) {
		Configuration teamArea = newChild(configuration, TEAM_AREA);
		teamArea.setString(ROLE, roleId);
		teamArea.setString(PATH, teamAreaPath);
	}

	/**
	 * Removes the role's elements with the tag (projectArea or teamArea); for a teamArea the path
	 * must match, null standing for the work item's team area. True when one was removed.
	 */
	public static boolean removeRole(Configuration configuration, String tagName, String roleId, String teamAreaPath) {
		String path = teamAreaPath == null ? CURRENT : teamAreaPath;
		boolean removed = false;
		for (Iterator<Configuration> it = configuration.internalGetChildren().iterator(); it.hasNext();) {
			Configuration child = it.next();
			if (tagName.equals(child.getElementName()) && roleId.equals(child.getString(ROLE))
					&& (!TEAM_AREA.equals(tagName) || path.equals(child.getString(PATH)))) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}
}
