package com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration;

import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IReorderableList;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An enumeration as the aspect editors edit it: its attribute type id, name, external URI and its
 * ordered literals. Every change of the enumeration or of a literal is reported to the registered
 * listeners.
 */
public class UIEnumeration extends ModeledElement implements IReorderableList {

	private static final String LITERAL_ID_INFIX = ".literal.l"; //$NON-NLS-1$

	private final String fAttributeTypeId;
	private final String fAttributeId;
	private String fName;
	private String fExternalValue;
	private final boolean fPersistedToDb;
	private final List<UILiteral> fLiterals = new ArrayList<UILiteral>();
	private final List<EnumerationChangeListener> fListeners = new ArrayList<EnumerationChangeListener>();
	/**
	 * Only grows, so an id this instance has generated is never generated again, even after its
	 * literal is removed.
	 */
	private int fLastGeneratedLiteral;

	public UIEnumeration(String attributeTypeId, String name, String externalValue) {
		this(attributeTypeId, name, externalValue, false);
	}

	/**
	 * @param persistedToDb whether the enumeration is stored in the repository rather than in the
	 *            process specification
	 */
	public UIEnumeration(String attributeTypeId, String name, String externalValue, boolean persistedToDb) {
		this(attributeTypeId, null, name, externalValue, persistedToDb);
	}

	/**
	 * The values of an attribute: its type id, its id and its display name.
	 */
	public UIEnumeration(IAttribute attribute) {
		this(attribute.getAttributeType(), attribute.getIdentifier(), attribute.getDisplayName(), null, false);
	}

	private UIEnumeration(String attributeTypeId, String attributeId, String name, String externalValue, boolean persistedToDb) {
		fAttributeTypeId = attributeTypeId;
		fAttributeId = attributeId;
		fName = name;
		fExternalValue = externalValue;
		fPersistedToDb = persistedToDb;
	}

	@Override
	public String getIdentifier() {
		return fAttributeTypeId;
	}

	public String getAttributeTypeId() {
		return fAttributeTypeId;
	}

	/**
	 * The id of the attribute this enumeration was made for; the attribute type id for an
	 * enumeration of the configuration.
	 */
	public String getAttributeId() {
		return fAttributeId != null ? fAttributeId : fAttributeTypeId;
	}

	@Override
	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
		// Listeners are told even when the name does not change.
		notifyListeners(this);
	}

	public String getExternalValue() {
		return fExternalValue;
	}

	public void setExternalValue(String externalValue) {
		fExternalValue = externalValue;
		notifyListeners(this);
	}

	public boolean isPersistedToDb() {
		return fPersistedToDb;
	}

	/**
	 * The top-level literals in their order (the live list).
	 */
	public List<UILiteral> getLiterals() {
		// Changes made directly to this list are not reported to the listeners.
		return fLiterals;
	}

	/**
	 * The literal with the given id, or null.
	 */
	public UILiteral getLiteral(String id) {
		for (UILiteral literal : fLiterals) {
			// Literals without an id are skipped, so getLiteral(null) returns null.
			if (literal.getId() != null && literal.getId().equals(id)) {
				return literal;
			}
		}
		return null;
	}

	public void removeLiteral(UILiteral literal) {
		fLiterals.remove(literal);
		// Listeners are told even when the literal was not in the list.
		notifyListeners(literal);
	}

	private void addLiteral(UILiteral literal, UILiteral beforeIt) {
		// The new literal goes right after beforeIt, e.g. beforeIt at index 2 puts it at 3; a null
		// or unknown beforeIt appends it.
		int index = beforeIt == null ? -1 : fLiterals.indexOf(beforeIt);
		if (index > -1) {
			fLiterals.add(index + 1, literal);
		} else {
			fLiterals.add(literal);
		}
		notifyListeners(literal);
	}

	/**
	 * A literal id that no literal of this enumeration has, "&lt;attribute type id&gt;.literal.l&lt;n&gt;";
	 * each call gives a new one.
	 */
	public String generateLiteralId() {
		String id;
		do {
			// For type id "t" the first call gives "t.literal.l1", then "t.literal.l2". Ids
			// already used by a literal are skipped, and the counter still advances past them.
			id = fAttributeTypeId + LITERAL_ID_INFIX + (++fLastGeneratedLiteral);
		} while (getLiteral(id) != null);
		return id;
	}

	/**
	 * A copy with the given id, name and external URI, stored where this one is, with copies of
	 * all literals.
	 */
	public UIEnumeration duplicate(String attributeTypeId, String name, String externalValue) {
		// The copy has no attribute id, so its getAttributeId is the new type id.
		UIEnumeration copy = new UIEnumeration(attributeTypeId, name, externalValue, fPersistedToDb);
		for (UILiteral literal : fLiterals) {
			// Creating the literal with the copy adds it to the copy in the same order. The copy
			// has no listeners yet, so nobody is told. Literal ids are kept as they are.
			new UILiteral(copy, literal.getId(), literal.getName(), literal.getExtrnalValue(), literal.getIcon(), literal.isDefault(),
					literal.isNull(), literal.isArchived());
		}
		return copy;
	}

	public void moveTo(int position, Object element) {
		if (element instanceof UILiteral) {
			UILiteral literal = (UILiteral) element;
			// Position is an index in the list without the literal. Moving the first of [a, b, c]
			// to 2 gives [b, c, a]. A literal that is not in the list is inserted.
			fLiterals.remove(literal);
			fLiterals.add(position, literal);
			notifyListeners(literal);
		}
	}

	public int indexOf(Object element) {
		return fLiterals.indexOf(element);
	}

	public List<Object> getCurrentObjects() {
		// A read-only view that still follows later changes of the literals.
		return Collections.<Object> unmodifiableList(fLiterals);
	}

	public String getObjectsId(Object object) {
		return object instanceof UILiteral ? ((UILiteral) object).getId() : null;
	}

	public void addListener(EnumerationChangeListener listener) {
		fListeners.add(listener);
	}

	public void removeListener(EnumerationChangeListener listener) {
		fListeners.remove(listener);
	}

	private void notifyListeners(Object changed) {
		EnumerationChangeEvent event = new EnumerationChangeEvent(changed);
		// Iterates over a copy, so a listener can add or remove listeners while it is being
		// notified.
		for (EnumerationChangeListener listener : new ArrayList<EnumerationChangeListener>(fListeners)) {
			listener.enumerationChanged(event);
		}
	}

	/**
	 * A literal of an enumeration. A literal made with an enumeration adds itself to it.
	 */
	public static class UILiteral {

		protected final UIEnumeration fEnumeration;
		private final String fId;
		private String fName;
		private String fExternalValue;
		private String fIcon;
		private boolean fDefault;
		private boolean fNull;
		private boolean fArchived;

		public UILiteral(UIEnumeration enumeration, String id, String name, String externalValue, String icon, boolean isDefault,
				boolean isNull, boolean isArchived) {
			this(enumeration, id, name, externalValue, icon, isDefault, isNull, isArchived, null);
		}

		/**
		 * Adds the literal after beforeIt; at the end when beforeIt is null or not a literal of
		 * the enumeration.
		 */
		public UILiteral(UIEnumeration enumeration, String id, String name, String externalValue, String icon, boolean isDefault,
				boolean isNull, boolean isArchived, UILiteral beforeIt) {
			fEnumeration = enumeration;
			fId = id;
			fName = name;
			fExternalValue = externalValue;
			fIcon = icon;
			fDefault = isDefault;
			fNull = isNull;
			fArchived = isArchived;
			// A literal without an enumeration belongs to no list, and its changes are reported to
			// nobody.
			if (enumeration != null) {
				enumeration.addLiteral(this, beforeIt);
			}
		}

		public UIEnumeration getEnumeration() {
			return fEnumeration;
		}

		public String getId() {
			return fId;
		}

		public String getName() {
			return fName;
		}

		public void setName(String name) {
			fName = name;
			changed();
		}

		public String getExtrnalValue() {
			return fExternalValue;
		}

		public void setExternalValue(String externalValue) {
			fExternalValue = externalValue;
			changed();
		}

		public String getIcon() {
			return fIcon;
		}

		public void setIcon(String icon) {
			fIcon = icon;
			changed();
		}

		public boolean isDefault() {
			return fDefault;
		}

		public void setDefault(boolean isDefault) {
			fDefault = isDefault;
			changed();
		}

		public boolean isNull() {
			return fNull;
		}

		public void setNull(boolean isNull) {
			fNull = isNull;
			changed();
		}

		public boolean isArchived() {
			return fArchived;
		}

		public void setArchived(boolean archived) {
			fArchived = archived;
			changed();
		}

		private void changed() {
			if (fEnumeration != null) {
				fEnumeration.notifyListeners(this);
			}
		}

		@Override
		public String toString() {
			return fName;
		}
	}

	/**
	 * Tells what changed: the enumeration itself or one of its literals.
	 */
	public static class EnumerationChangeEvent {

		private final Object fChanged;

		public EnumerationChangeEvent(Object changed) {
			fChanged = changed;
		}

		public Object getChanged() {
			return fChanged;
		}
	}

	/**
	 * Told about every change of an enumeration it is registered with.
	 */
	public interface EnumerationChangeListener {
		void enumerationChanged(EnumerationChangeEvent e);
	}
}
