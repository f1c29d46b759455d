package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.icu.text.Collator;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A work item type category of the process configuration: the work item types that share it and
 * the custom attributes that work items of these types have. Changes made through the category or
 * its types and attributes are reported to the registered listeners.
 * <p>
 * All categories read together share the list of attribute definitions and the list of all types
 * in the order of the configuration (see {@link TypeManager}).
 */
public class TypeCategory extends ModeledElement {

	private final String fId;
	private final List<Type> fTypes = new ArrayList<Type>();
	private final List<CustomAttribute> fCustomAttributes = new ArrayList<CustomAttribute>();
	private final List<TypeCategoryChangeListener> fListeners = new ArrayList<TypeCategoryChangeListener>();
	/**
	 * Replaced through the setter by a list shared with the other categories read together, so a
	 * change made through one category shows in all of them.
	 */
	private List<Type> fSortedTypes = new ArrayList<Type>();
	/**
	 * Shared in the same way as the sorted types; replacing or removing a definition here affects
	 * every category that holds this list.
	 */
	private List<CustomAttribute> fAttributeDefinitions = new ArrayList<CustomAttribute>();

	public TypeCategory(String id) {
		fId = id;
	}

	@Override
	public String getIdentifier() {
		return fId;
	}

	/**
	 * The types of this category, archived ones included (the live list).
	 */
	public List<Type> getTypes() {
		return fTypes;
	}

	/**
	 * The types of this category; archived ones only when includeArchived is true.
	 */
	public List<Type> getTypes(boolean includeArchived) {
		if (includeArchived) {
			return fTypes;
		}
		List<Type> types = new ArrayList<Type>();
		for (Type type : fTypes) {
			if (!type.isArchived()) {
				types.add(type);
			}
		}
		return types;
	}

	public void addType(Type type) {
		addType(type, null);
	}

	/**
	 * Inserts the type after beforeIt; at the end when beforeIt is null or not a type of this
	 * category.
	 */
	public void addType(Type type, Type beforeIt) {
		// Despite its name, beforeIt is the element the new one follows.
		insert(fTypes, type, beforeIt);
		notifyListeners(type, true);
	}

	public void removeType(Type type) {
		fTypes.remove(type);
		// Listeners are told even when the type was not in the list, since the result of remove is
		// not checked.
		notifyListeners(type, true);
	}

	/**
	 * The custom attributes of this category (the live list).
	 */
	public List<CustomAttribute> getCustomAttributes() {
		return fCustomAttributes;
	}

	public void addCustomAttribute(CustomAttribute attribute) {
		addCustomAttribute(attribute, null);
	}

	/**
	 * Inserts the attribute after beforeIt; at the end when beforeIt is null or not an attribute
	 * of this category.
	 */
	public void addCustomAttribute(CustomAttribute attribute, CustomAttribute beforeIt) {
		insert(fCustomAttributes, attribute, beforeIt);
		notifyListeners(attribute, true);
	}

	public void removeCustomAttribute(CustomAttribute attribute) {
		fCustomAttributes.remove(attribute);
		// Listeners are told even when the attribute was not in the list.
		notifyListeners(attribute, true);
	}

	/**
	 * All types of the configuration in their order, shared by the categories read together.
	 */
	public List<Type> getSortedTypes() {
		return fSortedTypes;
	}

	public void setSortedTypes(List<Type> sortedTypes) {
		fSortedTypes = sortedTypes;
	}

	/**
	 * The attribute definitions of the configuration, shared by the categories read together.
	 */
	public List<CustomAttribute> getAttributeDefinitions() {
		return fAttributeDefinitions;
	}

	public void setAttributeDefinitions(List<CustomAttribute> attributeDefinitions) {
		fAttributeDefinitions = attributeDefinitions;
	}

	public void addListener(TypeCategoryChangeListener listener) {
		fListeners.add(listener);
	}

	public void removeListener(TypeCategoryChangeListener listener) {
		fListeners.remove(listener);
	}

	private void notifyListeners(Object changed, boolean elementCountChanged) {
		TypeCategoryChangeEvent event = new TypeCategoryChangeEvent(changed, elementCountChanged);
		// Iterating over a copy lets a listener add or remove listeners while it is being told,
		// without a ConcurrentModificationException.
		for (TypeCategoryChangeListener listener : new ArrayList<TypeCategoryChangeListener>(fListeners)) {
			listener.typeCategoryChanged(event);
		}
	}

	private static <T> void insert(List<T> list, T element, T beforeIt) {
		// A null or unknown beforeIt gives -1, which appends. Example: [A, B, C] with beforeIt B
		// gives index 1, so the element goes in at 2: [A, B, X, C].
		int index = beforeIt == null ? -1 : list.indexOf(beforeIt);
		if (index > -1) {
			list.add(index + 1, element);
		} else {
			list.add(element);
		}
	}

	/**
	 * A work item type of this category.
	 */
	public class Type extends ModeledElement {

		private final String fTypeId;
		private String fName;
		private String fIcon;
		private final String fDimmedIcon;
		private List<String> fAliases;
		private boolean fArchived;

		@SuppressWarnings("unchecked")
		public Type(String id, String name, String icon, String dimmedIcon, List aliases) {
			fTypeId = id;
			fName = name;
			fIcon = icon;
			fDimmedIcon = dimmedIcon;
			// The given aliases are copied, so later changes to the argument's list do not reach
			// the type; null gives an empty list.
			fAliases = aliases == null ? new ArrayList<String>() : new ArrayList<String>(aliases);
		}

		public String getId() {
			return fTypeId;
		}

		@Override
		public String getIdentifier() {
			return fTypeId;
		}

		@Override
		public String getName() {
			return fName;
		}

		public void setName(String name) {
			fName = name;
			notifyListeners(this, false);
		}

		public String getIcon() {
			return fIcon;
		}

		public void setIcon(String icon) {
			fIcon = icon;
			notifyListeners(this, false);
		}

		String getDimmedIcon() {
			return fDimmedIcon;
		}

		public List<String> getAliases() {
			// The live list: changing it directly tells no listener, unlike setAliases.
			return fAliases;
		}

		public void setAliases(List<String> aliases) {
			// Unlike the constructor, this keeps the given list itself, not a copy.
			fAliases = aliases;
			notifyListeners(this, false);
		}

		public boolean isArchived() {
			return fArchived;
		}

		/**
		 * Tells no listener; it is set while the configuration is read.
		 */
		void setArchived(boolean archived) {
			fArchived = archived;
		}

		public TypeCategory getCategory() {
			return TypeCategory.this;
		}

		@Override
		public String toString() {
			return fName;
		}
	}

	/**
	 * An attribute as the type editors see it: a custom attribute of a category, or a repository
	 * attribute. The process configuration's attribute definition element (dependencies and value
	 * providers) is kept in {@link #getElement()}. Attributes are equal when their ids are.
	 */
	public static class CustomAttribute extends ModeledElement {

		private String fAttributeId;
		private String fName;
		private String fExternalURI;
		private String fAttributeType;
		private final boolean fCustomAttribute;
		private boolean fReadOnly;
		private final boolean fInternal;
		private AbstractElement fElement;
		private final Map<String, String> fComputedVisualValues = new HashMap<String, String>();

		/**
		 * @param defined whether the attribute is defined in the edited configuration; kept by the
		 *            callers for their own use, the attribute itself does not depend on it
		 */
		public CustomAttribute(String id, String name, String type, boolean defined, boolean isCustom, boolean readOnly, ModelElement element) {
			this(id, name, null, type, defined, isCustom, readOnly, false, element);
		}

		public CustomAttribute(String id, String name, String externalURI, String type, boolean defined, boolean isCustom, boolean readOnly,
				ModelElement element) {
			this(id, name, externalURI, type, defined, isCustom, readOnly, false, element);
		}

		public CustomAttribute(String id, String name, String externalURI, String type, boolean defined, boolean isCustom, boolean readOnly,
				boolean internal, ModelElement element) {
			fAttributeId = id;
			fName = name;
			fExternalURI = externalURI;
			fAttributeType = type;
			fCustomAttribute = isCustom;
			fReadOnly = readOnly;
			fInternal = internal;
			setElement(element);
		}

		/**
		 * Orders attributes by name with the locale collator, then by id.
		 */
		public static Comparator<CustomAttribute> createComparator() {
			return new Comparator<CustomAttribute>() {
				// Each comparator has its own collator, taken for the default locale when the
				// comparator is created.
				private final Collator fCollator = Collator.getInstance();

				public int compare(CustomAttribute a1, CustomAttribute a2) {
					// A null name falls back to the id, for sorting as in toString().
					String n1 = a1.getName() != null ? a1.getName() : a1.getId();
					String n2 = a2.getName() != null ? a2.getName() : a2.getId();
					int result = fCollator.compare(n1, n2);
					// Ties on the shown text are broken by id, so only attributes with equal ids
					// compare as 0, in line with equals().
					return result != 0 ? result : fCollator.compare(a1.getId(), a2.getId());
				}
			};
		}

		public String getId() {
			return fAttributeId;
		}

		public void setId(String id) {
			// The id drives equals() and hashCode(): an attribute held in a hash-based collection
			// must be taken out before its id is changed.
			fAttributeId = id;
		}

		@Override
		public String getIdentifier() {
			return fAttributeId;
		}

		@Override
		public String getName() {
			return fName;
		}

		public void setName(String name) {
			fName = name;
		}

		public String getExternalURI() {
			return fExternalURI;
		}

		public void setExternalURI(String externalURI) {
			fExternalURI = externalURI;
		}

		public String getAttributeType() {
			return fAttributeType;
		}

		public void setAttributeType(String type) {
			fAttributeType = type;
		}

		public boolean isCustomAttribute() {
			return fCustomAttribute;
		}

		public boolean isReadOnly() {
			return fReadOnly;
		}

		public void setIsReadOnly(boolean readOnly) {
			fReadOnly = readOnly;
		}

		public boolean isInternal() {
			return fInternal;
		}

		/**
		 * The attributeDefinition element of the configuration, or null.
		 */
		public AbstractElement getElement() {
			return fElement;
		}

		public void setElement(ModelElement element) {
			// The element must be an AbstractElement or null; any other ModelElement fails here
			// with a ClassCastException.
			fElement = (AbstractElement) element;
		}

		/**
		 * A text shown for the attribute under the given key (e.g. in a table column), kept so
		 * that sorting can use what is shown.
		 */
		public String getComputedVisualValue(String key) {
			return fComputedVisualValues.get(key);
		}

		public void setComputedVisualValue(String key, String value) {
			fComputedVisualValues.put(key, value);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof CustomAttribute)) {
				return false;
			}
			String otherId = ((CustomAttribute) obj).fAttributeId;
			// Only ids count, so a custom attribute and the built-in definition with the same id
			// are equal; the remove and contains calls in TypeManager rely on this. Two null ids
			// are equal.
			return fAttributeId == null ? otherId == null : fAttributeId.equals(otherId);
		}

		@Override
		public int hashCode() {
			return fAttributeId == null ? 0 : fAttributeId.hashCode();
		}

		@Override
		public String toString() {
			return fName != null ? fName : fAttributeId;
		}
	}

	/**
	 * Binds a target work item type to the source type that a link of a given type points from
	 * (e.g. the parent type of a child).
	 */
	public static class LinkTargetBinding {

		private String fSourceTypeId;
		private final String fTargetTypeId;

		public LinkTargetBinding(String sourceTypeId, String targetTypeId) {
			fSourceTypeId = sourceTypeId;
			fTargetTypeId = targetTypeId;
		}

		public String getSourceTypeId() {
			return fSourceTypeId;
		}

		public void setSourceTypeId(String sourceTypeId) {
			fSourceTypeId = sourceTypeId;
		}

		public String getTargetTypeId() {
			return fTargetTypeId;
		}
	}

	/**
	 * Tells what changed in a category: a type, an attribute, or the category itself.
	 */
	public static class TypeCategoryChangeEvent {

		private final Object fChanged;
		private final boolean fElementCountChanged;

		public TypeCategoryChangeEvent(Object changed, boolean elementCountChanged) {
			fChanged = changed;
			fElementCountChanged = elementCountChanged;
		}

		public Object getChanged() {
			return fChanged;
		}

		/**
		 * True when an element was added or removed, false when one was modified.
		 */
		public boolean elementCountChanged() {
			return fElementCountChanged;
		}
	}
}
