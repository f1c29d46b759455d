/*
 * Looks up quick-information presentations contributed through an extension point. On first use it
 * caches two maps: kind to configuration element, and kind to display name. Each public method
 * initializes the maps if they are still null. getPresentation creates a new object from the
 * element's class attribute on every call. It logs the problem and returns null when creation
 * fails or the object is not an AbstractQuickInformationEntry.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.quickinformation;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.presentations.QuickInformationConfigurationManager;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class QuickInformationManager {

	/**
	 * Keyed by the kind attribute; a later contribution with the same kind replaces an earlier one
	 * in both maps.
	 */
	private static Map<String, IConfigurationElement> fgQuickInformationEntries;
	private static Map<String, String> fgDisplayNames;
	private static final String PRESENTATION_POINT = "com.ibm.team.workitem.ide.ui.quickinformationPresentation"; //$NON-NLS-1$
	private static final String ELEMENT_NAME = "quickinformationPresentation"; //$NON-NLS-1$
	private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
	private static final String KIND_ATTRIBUTE = "kind"; //$NON-NLS-1$
	private static final String NAME_ATTRIBUTE = "displayName"; //$NON-NLS-1$

	public static AbstractQuickInformationEntry getPresentation(String entryTypeId) {
		if (fgQuickInformationEntries == null) {
			initializeEntries();
		}
		// An unknown or null id finds no element and ends in the final null.
		IConfigurationElement element = fgQuickInformationEntries.get(entryTypeId);
		if (element != null) {
			Object entry;
			try {
				entry = element.createExecutableExtension(CLASS_ATTRIBUTE);
			} catch (CoreException e) {
				WorkItemIDEUIPlugin.getDefault().log(NLS.bind(Messages.QuickInformationManager_COULD_NOT_INITIALIZE_QUICKINFORMATION, entryTypeId, element.getAttribute(CLASS_ATTRIBUTE)), e);
				return null;
			}
			if (!(entry instanceof AbstractQuickInformationEntry)) {
				WorkItemIDEUIPlugin.getDefault().log(new Status(Status.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.QuickInformationManager_QUICKINFORMATION_INHERITANCE_ERROR, entryTypeId, element.getAttribute(CLASS_ATTRIBUTE)))); //$NON-NLS-1$
				return null;
			}
			return (AbstractQuickInformationEntry) entry;
		}
		return null;
	}

	public static Set<String> getQuickInformationEntries() {
		if (fgQuickInformationEntries == null) {
			initializeEntries();
		}
		// The returned set is the live key view of the cached map.
		return fgQuickInformationEntries.keySet();
	}

	/**
	 * kind must be non-null because of the equals call below. "Hidden" is answered with a constant
	 * even when no contribution declares it, and an unknown kind gives null.
	 */
	public static String getDisplayName(String kind) {
		if (fgDisplayNames == null) {
			initializeEntries();
		}
		if (kind.equals("Hidden")) { //$NON-NLS-1$
			return QuickInformationConfigurationManager.QuickInformationConfigurationEntry.HIDDEN_DISPLAY_NAME;
		}
		return fgDisplayNames.get(kind);
	}

	/**
	 * Only elements named quickinformationPresentation that carry a kind are kept; a missing
	 * display name falls back to the kind itself.
	 */
	private static void initializeEntries() {
		// Both maps are assigned before filling, so a failure while reading the registry leaves
		// them partly filled instead of null.
		fgQuickInformationEntries = new HashMap<String, IConfigurationElement>();
		fgDisplayNames = new HashMap<String, String>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();

		IConfigurationElement[] elements = registry.getConfigurationElementsFor(PRESENTATION_POINT);
		for (int i = 0; i < elements.length; i++) {
			IConfigurationElement element = elements[i];
			if (ELEMENT_NAME.equals(element.getName())) {
				String kind = element.getAttribute(KIND_ATTRIBUTE);
				if (kind != null) {
					fgQuickInformationEntries.put(kind, element);
					String name = element.getAttribute(NAME_ATTRIBUTE);
					if (name == null) {
						name = kind;
					}
					fgDisplayNames.put(kind, name);
				}
			}
		}
	}
}
