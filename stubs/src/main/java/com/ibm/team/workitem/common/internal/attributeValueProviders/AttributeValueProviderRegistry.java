// Stand-in for the team platform's attribute value provider registry (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.attributeValueProviders;

public class AttributeValueProviderRegistry {

	/*
	 * Stand-in: the attribute value providers that the platform offers are the contributions to the
	 * stand-in extension point team.platform.stubs.attributeValueProviders (documented in
	 * stubs/plugin.xml), read once.
	 */
	private static AttributeValueProviderRegistry fgInstance;

	private final java.util.List<AttributeValueProviderDescriptor> fDescriptors = new java.util.ArrayList<AttributeValueProviderDescriptor>();

	public static synchronized AttributeValueProviderRegistry getInstance() {
		if (fgInstance == null) {
			fgInstance = new AttributeValueProviderRegistry();
			for (org.eclipse.core.runtime.IConfigurationElement e : team.platform.stubs.internal.Contributions.elements("attributeValueProviders")) //$NON-NLS-1$
				fgInstance.fDescriptors.add(new AttributeValueProviderDescriptor(e));
		}
		return fgInstance;
	}

	/** The registered providers. */
	public java.util.Collection<AttributeValueProviderDescriptor> getDescriptors() {
		return java.util.Collections.unmodifiableList(fDescriptors);
	}

	/** The provider with the id that provides the provider type with the element name, or null. */
	public AttributeValueProviderDescriptor getDescriptor(String providerId, String elementName) {
		for (AttributeValueProviderDescriptor descriptor : fDescriptors)
			if (descriptor.getId().equals(providerId) && descriptor.getElementName().equals(elementName))
				return descriptor;
		return null;
	}
}
