/*
 * Finds item pickers contributed through the Eclipse extension registry and creates them on
 * request. The first call to any public method loads a static map from picker id to configuration
 * element. That map answers every later lookup: by id, by item type, for display names and for
 * item types. getItemPicker(String) creates a new picker from the element's class attribute on
 * each call. When a picker cannot be found, created or type-checked, the failure is logged and the
 * method returns null.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.itempicker;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.ItemTypeUtil;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 *	<code>ItemPickerManager</code> instantiates and manages IItemPicker extensions.
 */
public class ItemPickerManager {
	
	private static final String EXTENSION_POINT = "com.ibm.team.workitem.ide.ui.itemPickers"; //$NON-NLS-1$
	
	private static final String
	
	ELEMENT_NAME = "itemPicker", //$NON-NLS-1$
	CLASS_ATTRIBUTE = "class", //$NON-NLS-1$
	ID_ATTRIBUTE = "id", //$NON-NLS-1$
	DISPLAY_NAME_ATTRIBUTE = "displayName", //$NON-NLS-1$
	ITEM_TYPE_ATTRIBUTE = "itemType"; //$NON-NLS-1$
	
	/**
	 * Null until the first lookup fills it. It is not reloaded afterwards, so extensions
	 * registered later are not seen.
	 */
	private static Map<String, IConfigurationElement> fgItemPickers;
	
	public static IItemPicker getItemPicker(IItemType itemType) {
		String typeName = ItemTypeUtil.getTypeName(itemType);
		// HashMap order is unspecified. If several pickers declare the same item type, which one
		// is returned is not fixed.
		for (Map.Entry<String, IConfigurationElement> entry : getItemPickers().entrySet()) {
			if (typeName.equals((entry.getValue()).getAttribute(ITEM_TYPE_ATTRIBUTE))) {
				String id = entry.getKey();
				return getItemPicker(id);
			}
		}
		return null;
	}
	
	public static IItemPicker getItemPicker(String id) {
		IConfigurationElement config = getItemPickers().get(id);
		if (config != null) {
			Object object = null;
			try {
				// A new instance is created on every call. Nothing is cached, so each returned
				// picker keeps its own status.
				object = config.createExecutableExtension(CLASS_ATTRIBUTE);
			}
			catch (CoreException e) {
				WorkItemIDEUIPlugin.getDefault().log(
						NLS.bind(Messages.ItemPickerManager_ERROR_INITIALIAZING, 
								id, new Object[]{config.getAttribute(CLASS_ATTRIBUTE)}), 
						e);
				return null;
			}
			// A created object that does not implement IItemPicker is logged as an error instead
			// of being returned.
			if (object instanceof IItemPicker)
				return (IItemPicker) object;
			WorkItemIDEUIPlugin.getDefault().log(
					new Status(IStatus.ERROR,
							"com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
							NLS.bind(Messages.ItemPickerManager_WRONG_TYPE, 
									id, new Object[]{config.getAttribute(CLASS_ATTRIBUTE)})));
			return null;
		}
		// An id with no registered element is logged as a warning.
		WorkItemIDEUIPlugin.getDefault().log(
				new Status(IStatus.WARNING,
						"com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
						NLS.bind(Messages.ItemPickerManager_NOT_FOUND, 
								id)));
		return null;
	}
	
	public static String getDisplayName(String id) {
		IConfigurationElement cfg = getItemPickers().get(id);
		if (cfg != null) {
			String displayName = cfg.getAttribute(DISPLAY_NAME_ATTRIBUTE);
			if (displayName != null)
				return displayName;
		}
		// Falls back to the id itself when there is no picker or no displayName attribute.
		return id;
	}
	
	public static IItemType getItemType(String id) {
		IConfigurationElement cfg = getItemPickers().get(id);
		if (cfg != null) {
			String typeName = cfg.getAttribute(ITEM_TYPE_ATTRIBUTE);
			// A missing itemType attribute passes null to ItemTypeUtil.getItemType.
			return ItemTypeUtil.getItemType(typeName);
		}
		return null;
	}
	
	public static Set<String> getItemPickerIds() {
		// The key set is a view of the shared static map.
		return getItemPickers().keySet();
	}

	/*-----------------------------------------------------------------
	 * Helpers
	 *-----------------------------------------------------------------*/

	private static Map<String, IConfigurationElement> getItemPickers() {
		if (fgItemPickers == null)
			initializeItemPickers();
		return fgItemPickers;
	}
	private static void initializeItemPickers() {
		fgItemPickers = new HashMap<String, IConfigurationElement>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] entries = registry.getConfigurationElementsFor(EXTENSION_POINT);
		for (int i = 0; i < entries.length; i++) {
			IConfigurationElement entry = entries[i];
			// Only itemPicker elements that have an id are registered. If an id is repeated, the
			// last element seen wins.
			if (ELEMENT_NAME.equals(entry.getName())) {
				String id = entry.getAttribute(ID_ATTRIBUTE);
				if (id != null)
					fgItemPickers.put(id, entry);
			}
		}
	}
}
