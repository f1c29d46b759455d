/*
 * Moves value provider configuration between the process model and the editor. readConfiguration
 * groups provider elements into lists keyed by ProviderType, and writeConfiguration writes those
 * lists back into a memento, with one group element per type. findAspectlet finds the editing UI
 * contributed for a provider in the extension registry. All methods are static and share no state.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Handles the interface between the aspect contents and the underlying value provider configuration
 */
public class ValueProviderManager {

	private static final String CLASS = "class"; //$NON-NLS-1$

	private static final String PROVIDER_TYPE = "providerType"; //$NON-NLS-1$

	/**
	 * Contributions to this extension point are matched on their providerId and providerType
	 * attributes and instantiated through their class attribute.
	 */
	private static final String ASPECTLETS_EXTENSION_POINT_ID = "com.ibm.team.workitem.ide.ui.valueProviderAspectlets"; //$NON-NLS-1$

	/**
	 * Read the child elements of the input aspect, categorizing these.
	 * @param valueProviderConfiguration the top-level ModelElement
	 * @return a map of provider type to configuration instances
	 */
	public static Map<ProviderType,List<Configuration>> readConfiguration(ModelElement valueProviderConfiguration) {
		// Returned even for null input, so callers get an empty map rather than null.
		Map<ProviderType,List<Configuration>> rv = new HashMap<ProviderType, List<Configuration>>();
		if (valueProviderConfiguration == null)
			return rv;
		// Walks two levels: each top-level child is a group, and the name of each grandchild
		// selects its ProviderType.
		for (Object object : valueProviderConfiguration.getChildElements()) {
			IProcessConfigurationElement e = (IProcessConfigurationElement) object;
			for (IProcessConfigurationElement p : e.getChildren()) {
				// Elements whose name is not a known ProviderType id are skipped, as are elements
				// without a providerId attribute.
				ProviderType providerType = ProviderType.fromId(p.getName());
				if (providerType != null) {
					String id = p.getAttribute("providerId");
					if (id != null) {
						ProviderType type = ProviderType.fromId(p.getName());
						// Lists are created lazily, so a type with no providers has no key rather
						// than an empty list.
						if (rv.get(type) == null) { // build list as needed
							rv.put(type, new ArrayList<Configuration>());
						}
						rv.get(type).add(new Configuration(p));
					}
				}
			}
		}
		return rv;
	}

	public static void writeConfiguration(IMemento memento, Map<ProviderType, List<Configuration>> configuration) {
		// Group elements are written in the map's iteration order.
		for (Map.Entry<ProviderType, List<Configuration>> entry : configuration.entrySet()) {
			ProviderType providerType = entry.getKey();
			// A null key is skipped, and a type outside these five cases writes nothing.
			if (providerType != null) {
				switch (providerType) {
				case VALUE_PROVIDER:
					// The group element is created before its providers are written, so an empty
					// list still produces an empty group.
					IMemento valueProviders = memento.createChild("valueProviders");
					writeProviders(valueProviders, entry.getValue());
					break;
				case DEFAULT_VALUE_PROVIDER:
					valueProviders = memento.createChild("defaultValueProviders");
					writeProviders(valueProviders, entry.getValue());
					break;
				case VALUE_SET_PROVIDER:
					valueProviders = memento.createChild("valueSetProviders");
					writeProviders(valueProviders, entry.getValue());
					break;
				case CONDITION:
					valueProviders = memento.createChild("conditions");
					writeProviders(valueProviders, entry.getValue());
					break;
				case VALIDATOR:
					IMemento validators = memento.createChild("validators");
					writeProviders(validators, entry.getValue());
					break;
				}
			}
		}
	}

	private static void writeProviders(IMemento memento, List<Configuration> configurations) {
		for (Configuration configuration : configurations) {
			// Each configuration becomes a child element named after its own element name.
			IMemento provider = memento.createChild(configuration.getElementName());
			// set other configuration items in valueProvider
			addToMemento(configuration, provider);
		}
	}

	/**
	 * Recursively copies every attribute as a string, then each child configuration as a nested
	 * element, keeping the tree shape.
	 */
	private static void addToMemento(IConfiguration configuration, IMemento memento) {
		for (String attribute : configuration.getAttributeNames()) {
			memento.putString(attribute, configuration.getString(attribute));
		}
		for (IConfiguration child : configuration.getChildren()) {
			IMemento mem = memento.createChild(child.getElementName());
			addToMemento(child, mem);
		}
	}

	public static ValueProviderAspectlet findAspectlet(String providerId, String providerType) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Contributions are scanned in registry order, and the first one whose providerId and
		// providerType both equal the arguments wins.
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(ASPECTLETS_EXTENSION_POINT_ID);
		IConfigurationElement element;
		try {
			for (IConfigurationElement configurationElement : elements) {
				element = configurationElement;
				if (element.getAttribute("providerId").equals(providerId)
						&& element.getAttribute(PROVIDER_TYPE).equals(providerType)) {
					// Each call creates a new aspectlet instance from the contributed class.
					return (ValueProviderAspectlet) configurationElement.createExecutableExtension(CLASS);
				}
			}
		} catch (Exception e) {
			// Any exception during the scan, including failing to create or cast the contributed
			// class, ends the search with a fallback that shows the exception message.
			return new FallbackValueProviderAspectlet(
					NLS.bind(Messages.ValueProviderManager_ERROR_INSTANTIATING_UI, e.getMessage()));
		}
		// Reached when no contribution matches, including when the extension point has no
		// contributions.
		return new FallbackValueProviderAspectlet(Messages.ValueProviderManager_NO_UI_AVAILABLE);
	}
}
