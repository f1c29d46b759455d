// Stand-in for the team platform's configuration (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.attributeValueProviders;

public interface IConfiguration {

	/*
	 * Stand-in: one element of the value provider configuration of the process specification
	 * (configuration-data com.ibm.team.workitem.configuration.providers): a provider such as
	 * <valueSetProvider id="" name="" providerId=""> or one of its child elements.
	 */

	/** The "id" attribute: the configuration's identifier, which attributes refer to. */
	String getIdentifier();

	/** The "name" attribute, or the identifier when there is none. */
	String getLabel();

	/** The icon of the registered provider that this configuration configures, or null. */
	java.net.URL getIconURL();

	/** The attribute's value, or null. */
	String getString(String key);

	/** The name of the element (the provider type id for a provider). */
	String getElementName();

	/** The names of the element's attributes. */
	java.util.List<String> getAttributeNames();

	/** The child configurations. */
	java.util.List<IConfiguration> getChildren();
}
