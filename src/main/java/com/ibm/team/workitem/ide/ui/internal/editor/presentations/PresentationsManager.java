package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The registry of presentation kinds: for each kind id, its display name, the class of the editor
 * part that shows it and the attribute types it can show. The kinds are contributed to the
 * extension point <code>com.ibm.team.workitem.ide.ui.presentations</code>:
 * 
 * <pre>
 * &lt;presentation id="kind id" displayName="name" class="a PresentationPart"&gt;
 *    &lt;attributeType id="attribute type id" deprecated="false"/&gt;
 * &lt;/presentation&gt;
 * </pre>
 * 
 * A kind with attribute types shows an attribute and its class extends {@link AttributePart}; a
 * kind without class is known (it can be chosen in the editor presentation) but shows nothing in
 * the editor. The attribute type "enumeration" stands for every enumeration type, and
 * "enumerationList" for every enumeration list type.
 */
public class PresentationsManager {

	private static final String EXTENSION_POINT = "com.ibm.team.workitem.ide.ui.presentations"; //$NON-NLS-1$
	private static final String ATTRIBUTE_TYPE = "attributeType"; //$NON-NLS-1$
	private static final String CLASS = "class"; //$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String DISPLAY_NAME = "displayName"; //$NON-NLS-1$

	private static final String DO_NOT_SHOW_KIND = "com.ibm.team.workitem.kind.special.doNotShow"; //$NON-NLS-1$
	private static final String ENUMERATION_TYPE = "enumeration"; //$NON-NLS-1$
	private static final String ENUMERATION_LIST_TYPE = "enumerationList"; //$NON-NLS-1$

	/** The kind elements by kind id, in the order of contribution. */
	private static Map<String, IConfigurationElement> fgKinds;
	/** The attribute types each kind supports. */
	private static Map<String, List<KindAttributeDescriptor>> fgAttributeTypes;

	private PresentationsManager() {
	}

	/**
	 * Every access to the two maps goes through this synchronized method, so the registry is read
	 * once. fgKinds is set last and doubles as the "already read" flag, so a non-null fgKinds
	 * means fgAttributeTypes is set too.
	 */
	private static synchronized void initialize() {
		if (fgKinds != null) {
			return;
		}
		Map<String, IConfigurationElement> kinds = new LinkedHashMap<String, IConfigurationElement>();
		Map<String, List<KindAttributeDescriptor>> types = new HashMap<String, List<KindAttributeDescriptor>>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			String id = element.getAttribute(ID);
			// A contribution without id cannot be looked up and is skipped.
			if (id == null) {
				continue;
			}
			// With a duplicate id the later contribution replaces the earlier one in both maps.
			// The LinkedHashMap keeps the position of the first one.
			kinds.put(id, element);
			List<KindAttributeDescriptor> descriptors = new ArrayList<KindAttributeDescriptor>();
			for (IConfigurationElement type : element.getChildren(ATTRIBUTE_TYPE)) {
				descriptors.add(new KindAttributeDescriptor(element, type));
			}
			types.put(id, descriptors);
		}
		fgAttributeTypes = types;
		fgKinds = kinds;
	}

	/**
	 * The ids of all kinds.
	 */
	public static Set<String> getPresentations() {
		initialize();
		return Collections.unmodifiableSet(fgKinds.keySet());
	}

	/**
	 * The display name of the kind; the id itself for an unknown kind or a kind without name.
	 */
	public static String getDisplayName(String kind) {
		// The "do not show" kind is not contributed to the extension point, so it is answered
		// before the registry is read.
		if (DO_NOT_SHOW_KIND.equals(kind)) {
			return Messages.PresentationsManager_DO_NOT_SHOW_KIND_DISPLAY_NAME;
		}
		initialize();
		IConfigurationElement element = fgKinds.get(kind);
		String name = element != null ? element.getAttribute(DISPLAY_NAME) : null;
		return name != null ? name : kind;
	}

	/**
	 * Whether the kind shows an attribute, that is, it names the attribute types it supports.
	 */
	public static boolean needsAttribute(String kind) {
		return !getAttributeTypes(kind).isEmpty();
	}

	/**
	 * The attribute types the kind supports; empty for a kind that shows no attribute or is unknown.
	 */
	public static List<KindAttributeDescriptor> getAttributeTypes(String kind) {
		initialize();
		List<KindAttributeDescriptor> types = fgAttributeTypes.get(kind);
		if (types == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(types);
	}

	/**
	 * The kinds that can show an attribute of the given type, by kind id.
	 */
	public static Map<String, KindAttributeDescriptor> getPossibleKinds(String attributeType) {
		initialize();
		Map<String, KindAttributeDescriptor> result = new LinkedHashMap<String, KindAttributeDescriptor>();
		// fgAttributeTypes is a HashMap, so the result is not in contribution order. The break
		// keeps only the first descriptor of a kind that matches.
		for (Map.Entry<String, List<KindAttributeDescriptor>> entry : fgAttributeTypes.entrySet()) {
			for (KindAttributeDescriptor desc : entry.getValue()) {
				if (isValidForAttribute(desc.getAttributeType(), attributeType)) {
					result.put(entry.getKey(), desc);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Whether an attribute of type attributeType can be shown by a kind declared for
	 * supportedType.
	 */
	public static boolean isValidForAttribute(String supportedType, String attributeType) {
		if (supportedType == null || attributeType == null) {
			return false;
		}
		// An exact match is checked first. Otherwise "enumeration" and "enumerationList" match any
		// type of their family, and every other declared type matches only itself.
		if (supportedType.equals(attributeType)) {
			return true;
		}
		if (ENUMERATION_TYPE.equals(supportedType)) {
			return AttributeTypes.isEnumerationAttributeType(attributeType);
		}
		if (ENUMERATION_LIST_TYPE.equals(supportedType)) {
			return AttributeTypes.isEnumerationListAttributeType(attributeType);
		}
		return false;
	}

	/**
	 * A new part for a kind that shows no attribute, or null when the kind has no part.
	 */
	public static PresentationPart getPresentation(String kind) {
		return createPart(kind, PresentationPart.class, Messages.PresentationsManager_CONTRIBUTION_DOES_NOT_EXTEND_PRESENTATION_PART);
	}

	/**
	 * A new part of the kind for the attribute, or null when the kind has no part or does not
	 * support the type of the attribute.
	 */
	public static PresentationPart getAttributePresentation(IAttribute attribute, String kind) {
		List<KindAttributeDescriptor> types = getAttributeTypes(kind);
		boolean supported = false;
		for (KindAttributeDescriptor desc : types) {
			supported |= isValidForAttribute(desc.getAttributeType(), attribute.getAttributeType());
		}
		if (!supported) {
			List<String> names = new ArrayList<String>();
			for (KindAttributeDescriptor desc : types) {
				names.add(desc.getAttributeType());
			}
			String list = ""; //$NON-NLS-1$
			for (String name : names) {
				// Builds the list for the log message with the list pattern: types a, b, c give
				// bind(list, a, b), then bind(list, that result, c).
				list = list.length() == 0 ? name : NLS.bind(Messages.PresentationsManager_ATTRIBUTETYPENAME_LIST, list, new Object[] { name });
			}
			WorkItemIDEUIPlugin.getDefault().log(NLS.bind(Messages.PresentationsManager_KIND_DOES_NOT_SUPPORT_ATTRIBUTE_TYPE, getDisplayName(kind),
					new Object[] { attribute.getIdentifier(), attribute.getAttributeType(), list }), null);
			return null;
		}
		return createPart(kind, AttributePart.class, Messages.PresentationsManager_CONTRIBUTION_DOES_NOT_EXTEND_ATTRIBUTE_PART);
	}

	private static PresentationPart createPart(String kind, Class<? extends PresentationPart> type, String wrongTypeMessage) {
		initialize();
		IConfigurationElement element = fgKinds.get(kind);
		if (element == null) {
			WorkItemIDEUIPlugin.getDefault().log(NLS.bind(Messages.PresentationsManager_NO_CLASS_FOUND_FOR_KIND, kind, new Object[0]), null);
			return null;
		}
		// A kind without class is a valid choice that shows nothing, so no message is logged here.
		if (element.getAttribute(CLASS) == null) {
			// a kind without part shows nothing in the editor
			return null;
		}
		try {
			Object part = element.createExecutableExtension(CLASS);
			// createExecutableExtension returns Object. A contributed class of the wrong type is
			// logged and ignored instead of failing at the cast.
			if (!type.isInstance(part)) {
				WorkItemIDEUIPlugin.getDefault().log(NLS.bind(wrongTypeMessage, kind, new Object[] { element.getAttribute(CLASS) }), null);
				return null;
			}
			return (PresentationPart) part;
		} catch (CoreException e) {
			WorkItemIDEUIPlugin.getDefault().log(NLS.bind(Messages.PresentationsManager_COULD_NOT_INITIALIZE_PRESENTATION, kind, new Object[0]), e);
			return null;
		}
	}
}
