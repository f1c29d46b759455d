// Stand-in for the team platform's attribute value provider descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.attributeValueProviders;

public class AttributeValueProviderDescriptor {

	/*
	 * Stand-in: one provider contributed to team.platform.stubs.attributeValueProviders:
	 * <provider id="" elementName="provider type id" name="" icon="path in the contributing bundle"
	 * requiresConfiguration="true|false" attributeTypes="type ids separated by blanks"/>, where the
	 * attribute types may also be "enumeration" (every enumeration type), "enumerationList" (every
	 * enumeration list type) and "*" (every type).
	 */
	private final String fId;
	private final String fElementName;
	private final String fName;
	private final java.net.URL fIconURL;
	private final boolean fRequiresConfiguration;
	private final java.util.List<String> fAttributeTypes;

	public AttributeValueProviderDescriptor(org.eclipse.core.runtime.IConfigurationElement element) {
		fId = element.getAttribute("id"); //$NON-NLS-1$
		fElementName = element.getAttribute("elementName"); //$NON-NLS-1$
		fName = element.getAttribute("name") != null ? element.getAttribute("name") : fId; //$NON-NLS-1$ //$NON-NLS-2$
		fIconURL = icon(element);
		fRequiresConfiguration = !"false".equals(element.getAttribute("requiresConfiguration")); //$NON-NLS-1$ //$NON-NLS-2$
		String types = element.getAttribute("attributeTypes"); //$NON-NLS-1$
		fAttributeTypes = types == null ? java.util.Collections.<String> emptyList() : java.util.Arrays.asList(types.trim().split("\\s+")); //$NON-NLS-1$
	}

	private static java.net.URL icon(org.eclipse.core.runtime.IConfigurationElement element) {
		String icon = element.getAttribute("icon"); //$NON-NLS-1$
		org.osgi.framework.Bundle bundle = icon == null ? null : org.eclipse.core.runtime.Platform.getBundle(element.getContributor().getName());
		return bundle == null ? null : bundle.getEntry(icon);
	}

	public String getId() {
		return fId;
	}

	/** The provider type id (the name of the element that configures the provider). */
	public String getElementName() {
		return fElementName;
	}

	public String getName() {
		return fName;
	}

	public java.net.URL getIconURL() {
		return fIconURL;
	}

	/** Whether the provider needs a configuration of its own before attributes can use it. */
	public boolean requiresConfiguration() {
		return fRequiresConfiguration;
	}

	public boolean handlesAttributeType(String type) {
		if (type == null)
			return false;
		for (String handled : fAttributeTypes) {
			if (handled.equals("*") || handled.equals(type) //$NON-NLS-1$
					|| handled.equals("enumeration") && com.ibm.team.workitem.common.model.AttributeTypes.isEnumerationAttributeType(type) //$NON-NLS-1$
					|| handled.equals("enumerationList") && com.ibm.team.workitem.common.model.AttributeTypes.isEnumerationListAttributeType(type)) //$NON-NLS-1$
				return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return fElementName + " " + fId; //$NON-NLS-1$
	}
}
