package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes the work item types configuration data
 * (com.ibm.team.workitem.configuration.workItemTypes):
 * <ul>
 * <li><code>type</code> (id, name, category, icon, dimmedIcon, archived) with <code>alias</code>
 * (name) children, in the order of the types;</li>
 * <li><code>customAttributes</code> (category) with <code>customAttribute</code> (id, name, type,
 * readOnly, externalURI) children: the custom attributes of a type category;</li>
 * <li><code>attributeDefinition</code> (id, name, type, readOnly, externalURI) with
 * <code>dependsOn</code> (id) and value provider (providerId) children: the definitions of the
 * custom attributes and the customizations of the built-in ones.</li>
 * </ul>
 * The categories read together share one list of attribute definitions and one list of all
 * types in their order.
 */
public class TypeManager {

	private static final String TYPE = "type"; //$NON-NLS-1$
	private static final String ALIAS = "alias"; //$NON-NLS-1$
	private static final String CUSTOM_ATTRIBUTES = "customAttributes"; //$NON-NLS-1$
	private static final String CUSTOM_ATTRIBUTE = "customAttribute"; //$NON-NLS-1$
	private static final String ATTRIBUTE_DEFINITION = "attributeDefinition"; //$NON-NLS-1$
	private static final String DEPENDS_ON = "dependsOn"; //$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String CATEGORY = "category"; //$NON-NLS-1$
	private static final String ICON = "icon"; //$NON-NLS-1$
	private static final String DIMMED_ICON = "dimmedIcon"; //$NON-NLS-1$
	private static final String ARCHIVED = "archived"; //$NON-NLS-1$
	/**
	 * Same text as TYPE, but used as an attribute name, not as an element name.
	 */
	private static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
	private static final String READ_ONLY = "readOnly"; //$NON-NLS-1$
	private static final String EXTERNAL_URI = "externalURI"; //$NON-NLS-1$
	private static final String PROVIDER_ID = "providerId"; //$NON-NLS-1$

	/**
	 * Creates the objects that stand for the type elements read by
	 * {@link TypeManager#readTypeElement(ModelElement, TypeFactory)}.
	 */
	public interface TypeFactory<T> {
		T newType(String id, String name, String iconUrl, String dimmedIconUrl, List<String> aliases);
	}

	/**
	 * Reads one type element through the factory.
	 */
	public static <T> T readTypeElement(ModelElement typeElement, TypeFactory<T> factory) {
		List<String> aliases = new ArrayList<String>();
		for (ModelElement child : typeElement.getChildElements()) {
			// Alias elements without a name are skipped.
			if (ALIAS.equals(child.getName()) && child.getAttribute(NAME) != null) {
				aliases.add(child.getAttribute(NAME));
			}
		}
		return factory.newType(typeElement.getAttribute(ID), typeElement.getAttribute(NAME), typeElement.getAttribute(ICON),
				typeElement.getAttribute(DIMMED_ICON), aliases);
	}

	/**
	 * Reads the type categories in the order their first type appears. A null configuration
	 * element gives an empty list.
	 */
	public static List<TypeCategory> readTypeCategories(ModelElement configurationElement) {
		Map<String, TypeCategory> categories = new LinkedHashMap<String, TypeCategory>();
		List<TypeCategory.Type> sortedTypes = new ArrayList<TypeCategory.Type>();
		// Read before the null check; readAttributeDefinitions itself gives an empty list for
		// null.
		List<TypeCategory.CustomAttribute> definitions = readAttributeDefinitions(configurationElement);
		if (configurationElement == null) {
			return new ArrayList<TypeCategory>();
		}
		for (ModelElement element : configurationElement.getChildElements()) {
			if (TYPE.equals(element.getName())) {
				// A type without a category attribute gets the null key, which LinkedHashMap
				// accepts, so all such types share one category whose id is null.
				final TypeCategory category = findOrCreate(categories, element.getAttribute(CATEGORY), sortedTypes, definitions);
				TypeCategory.Type type = readTypeElement(element, new TypeFactory<TypeCategory.Type>() {
					public TypeCategory.Type newType(String id, String name, String iconUrl, String dimmedIconUrl, List<String> aliases) {
						return category.new Type(id, name, iconUrl, dimmedIconUrl, aliases);
					}
				});
				// parseBoolean(null) is false, so a missing archived attribute means not archived.
				type.setArchived(Boolean.parseBoolean(element.getAttribute(ARCHIVED)));
				category.addType(type);
				// One list for all categories, in configuration order; findOrCreate gives every
				// category this same instance.
				sortedTypes.add(type);
			}
		}
		// Definitions read from attributeDefinition elements stand for built-in attributes until a
		// category names them as custom attributes.
		Set<String> customIds = new HashSet<String>();
		for (ModelElement element : configurationElement.getChildElements()) {
			if (CUSTOM_ATTRIBUTES.equals(element.getName())) {
				// A customAttributes element can create a category that has no types; such
				// categories come after all those created by types.
				TypeCategory category = findOrCreate(categories, element.getAttribute(CATEGORY), sortedTypes, definitions);
				for (ModelElement child : element.getChildElements()) {
					String id = child.getAttribute(ID);
					if (!CUSTOM_ATTRIBUTE.equals(child.getName()) || id == null) {
						continue;
					}
					TypeCategory.CustomAttribute attribute = findExistingAttribute(definitions, id);
					// Three cases: no definition gives a new custom attribute without an element;
					// a definition not yet named custom is replaced by a custom attribute that
					// keeps its element; an id already made custom reuses that object, so two
					// categories naming "foo" share one instance.
					if (attribute == null || !customIds.contains(id)) {
						TypeCategory.CustomAttribute custom = new TypeCategory.CustomAttribute(id, child.getAttribute(NAME),
								child.getAttribute(EXTERNAL_URI), child.getAttribute(ATTRIBUTE_TYPE), true, true,
								Boolean.parseBoolean(child.getAttribute(READ_ONLY)), attribute != null ? attribute.getElement() : null);
						// remove(null) changes nothing when there was no definition; otherwise the
						// built-in definition is removed by id equality.
						definitions.remove(attribute);
						definitions.add(custom);
						customIds.add(id);
						attribute = custom;
					}
					category.addCustomAttribute(attribute);
				}
			}
		}
		// In the order each category was first met.
		return new ArrayList<TypeCategory>(categories.values());
	}

	private static TypeCategory findOrCreate(Map<String, TypeCategory> categories, String id, List<TypeCategory.Type> sortedTypes,
			List<TypeCategory.CustomAttribute> definitions) {
		TypeCategory category = categories.get(id);
		if (category == null) {
			category = new TypeCategory(id);
			category.setSortedTypes(sortedTypes);
			category.setAttributeDefinitions(definitions);
			categories.put(id, category);
		}
		return category;
	}

	/**
	 * Reads the attributeDefinition elements; each attribute keeps its element. A null
	 * configuration element gives an empty list.
	 */
	public static List<TypeCategory.CustomAttribute> readAttributeDefinitions(ModelElement configurationElement) {
		List<TypeCategory.CustomAttribute> definitions = new ArrayList<TypeCategory.CustomAttribute>();
		if (configurationElement != null) {
			for (ModelElement element : configurationElement.getChildElements()) {
				// Definitions without an id are skipped. isCustom is false, so each one counts as
				// built-in until a category names it.
				if (ATTRIBUTE_DEFINITION.equals(element.getName()) && element.getAttribute(ID) != null) {
					definitions.add(new TypeCategory.CustomAttribute(element.getAttribute(ID), element.getAttribute(NAME),
							element.getAttribute(EXTERNAL_URI), element.getAttribute(ATTRIBUTE_TYPE), true, false,
							Boolean.parseBoolean(element.getAttribute(READ_ONLY)), element));
				}
			}
		}
		return definitions;
	}

	/**
	 * Writes the types in their shared order, the custom attributes of each category, then one
	 * attributeDefinition for each custom attribute with a definition element and for each
	 * built-in attribute (builtInAttributes, or when null the built-in definitions that were
	 * read).
	 */
	public static void writeTypeCategories(IMemento memento, Collection<TypeCategory> categories,
			Collection<TypeCategory.CustomAttribute> builtInAttributes) {
		List<TypeCategory.Type> types = new ArrayList<TypeCategory.Type>();
		for (TypeCategory.Type type : findSortedTypesList(categories)) {
			// From the shared order, only types that are still in their category, whose category
			// is being written, and that are not written yet.
			if (type.getCategory().getTypes().contains(type) && categories.contains(type.getCategory()) && !types.contains(type)) {
				types.add(type);
			}
		}
		// Types not in the shared list are appended in category order, so none is lost.
		for (TypeCategory category : categories) {
			for (TypeCategory.Type type : category.getTypes()) {
				if (!types.contains(type)) {
					types.add(type);
				}
			}
		}
		for (TypeCategory.Type type : types) {
			IMemento child = memento.createChild(TYPE);
			child.putString(ID, type.getId());
			child.putString(NAME, type.getName());
			child.putString(CATEGORY, type.getCategory().getIdentifier());
			child.putString(ICON, type.getIcon());
			child.putString(DIMMED_ICON, type.getDimmedIcon());
			if (type.isArchived()) {
				// Written only when true, matching the read side, where a missing value is false.
				child.putBoolean(ARCHIVED, Boolean.TRUE);
			}
			for (String alias : type.getAliases()) {
				child.createChild(ALIAS).putString(NAME, alias);
			}
		}

		List<TypeCategory.CustomAttribute> written = new ArrayList<TypeCategory.CustomAttribute>();
		for (TypeCategory category : categories) {
			if (category.getCustomAttributes().isEmpty()) {
				continue;
			}
			IMemento attributes = memento.createChild(CUSTOM_ATTRIBUTES);
			attributes.putString(CATEGORY, category.getIdentifier());
			for (TypeCategory.CustomAttribute attribute : category.getCustomAttributes()) {
				writeAttribute(attributes.createChild(CUSTOM_ATTRIBUTE), attribute);
				// Only custom attributes that have a definition element get an
				// attributeDefinition; contains compares ids, so an attribute shared by several
				// categories is collected once.
				if (attribute.getElement() != null && !written.contains(attribute)) {
					written.add(attribute);
				}
			}
		}

		List<TypeCategory.CustomAttribute> builtIns = new ArrayList<TypeCategory.CustomAttribute>();
		if (builtInAttributes != null) {
			builtIns.addAll(builtInAttributes);
		} else {
			for (TypeCategory.CustomAttribute definition : findAttributeDefinitions(categories)) {
				if (!definition.isCustomAttribute()) {
					builtIns.add(definition);
				}
			}
		}
		for (TypeCategory.CustomAttribute attribute : builtIns) {
			// A built-in with the id of a custom attribute already collected is skipped, so the
			// custom one is written.
			if (!written.contains(attribute)) {
				written.add(attribute);
			}
		}
		for (TypeCategory.CustomAttribute attribute : written) {
			IMemento definition = memento.createChild(ATTRIBUTE_DEFINITION);
			writeAttribute(definition, attribute);
			if (attribute.getElement() != null) {
				// Children are copied by name: dependsOn keeps only its id, any other child keeps
				// only its providerId.
				for (ModelElement child : attribute.getElement().getChildElements()) {
					IMemento childMemento = definition.createChild(child.getName());
					if (DEPENDS_ON.equals(child.getName())) {
						childMemento.putString(ID, child.getAttribute(ID));
					} else {
						childMemento.putString(PROVIDER_ID, child.getAttribute(PROVIDER_ID));
					}
				}
			}
		}
	}

	private static void writeAttribute(IMemento memento, TypeCategory.CustomAttribute attribute) {
		memento.putString(ID, attribute.getId());
		memento.putString(NAME, attribute.getName());
		memento.putString(ATTRIBUTE_TYPE, attribute.getAttributeType());
		if (attribute.isReadOnly()) {
			memento.putBoolean(READ_ONLY, Boolean.TRUE);
		}
		// A null or empty external URI is not written.
		if (attribute.getExternalURI() != null && attribute.getExternalURI().length() > 0) {
			memento.putString(EXTERNAL_URI, attribute.getExternalURI());
		}
	}

	/**
	 * The list of all types in their order that the given categories share; a new list when there
	 * are no categories.
	 */
	public static List<TypeCategory.Type> findSortedTypesList(Collection<TypeCategory> categories) {
		// Returns the list of the first category alone; this gives all types only when every
		// category comes from the same read and shares that list.
		for (TypeCategory category : categories) {
			return category.getSortedTypes();
		}
		return new ArrayList<TypeCategory.Type>();
	}

	/**
	 * The attribute definitions that the given categories share; a new list when there are no
	 * categories.
	 */
	public static List<TypeCategory.CustomAttribute> findAttributeDefinitions(Collection<TypeCategory> categories) {
		for (TypeCategory category : categories) {
			return category.getAttributeDefinitions();
		}
		return new ArrayList<TypeCategory.CustomAttribute>();
	}

	/**
	 * The attribute with the given id, or null.
	 */
	public static TypeCategory.CustomAttribute findExistingAttribute(List<TypeCategory.CustomAttribute> attributes, String id) {
		for (TypeCategory.CustomAttribute attribute : attributes) {
			if (attribute.getId() != null && attribute.getId().equals(id)) {
				return attribute;
			}
		}
		return null;
	}

	/**
	 * Where a type just added to a category goes in the sorted list of all types: right after
	 * selected when it is in the list, else after the last type of the category that is in the
	 * list, else at the end.
	 */
	public static int getNextIndex(List<TypeCategory.Type> sortedTypes, List<TypeCategory.Type> categoryTypes, TypeCategory.Type selected) {
		// Example: sorted [A1, B1, A2, B2], category types {A1, A2}. With selected B1 the result
		// is 2; with no selection the last A type is at 2, so the result is 3; with no A type in
		// the list it is 4.
		int index = selected == null ? -1 : sortedTypes.indexOf(selected);
		if (index > -1) {
			return index + 1;
		}
		for (int i = sortedTypes.size() - 1; i >= 0; i--) {
			if (categoryTypes.contains(sortedTypes.get(i))) {
				return i + 1;
			}
		}
		return sortedTypes.size();
	}
}
