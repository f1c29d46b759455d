// Stand-in for the team platform's configuration (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.attributeValueProviders;

public class Configuration implements com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration {

	/*
	 * Stand-in: a configuration is a view of one element of the process specification. Its
	 * attributes are the element's attributes (read and written through the element); its children
	 * are the list below, read from the element's child elements once, and changed only through this
	 * list (internalGetChildren, addChild, createChild, clear). The configuration is written back by
	 * walking getAttributeNames/getString and getChildren (ValueProviderManager.writeConfiguration).
	 */
	private final com.ibm.team.process.common.IProcessConfigurationElement fElement;
	private final java.util.List<Configuration> fChildren = new java.util.ArrayList<Configuration>();

	public Configuration(com.ibm.team.process.common.IProcessConfigurationElement element) {
		fElement = element;
		for (com.ibm.team.process.common.IProcessConfigurationElement child : element.getChildren())
			fChildren.add(new Configuration(child));
	}

	public String getIdentifier() {
		return getString("id"); //$NON-NLS-1$
	}

	public String getLabel() {
		String name = getString("name"); //$NON-NLS-1$
		return name != null ? name : getIdentifier();
	}

	/** The icon of the registered provider with this configuration's providerId and element name. */
	public java.net.URL getIconURL() {
		AttributeValueProviderDescriptor descriptor = AttributeValueProviderRegistry.getInstance().getDescriptor(getString("providerId"), getElementName()); //$NON-NLS-1$
		return descriptor != null ? descriptor.getIconURL() : null;
	}

	public String getString(String key) {
		return fElement.getAttribute(key);
	}

	/** Sets (or, for null, removes) the attribute. */
	public void setString(String key, String value) {
		internalGetElement().modifyAttribute(key, value);
	}

	public String getElementName() {
		return fElement.getName();
	}

	public java.util.List<String> getAttributeNames() {
		java.util.List<String> names = new java.util.ArrayList<String>();
		if (fElement instanceof com.ibm.team.process.common.ModelElement) {
			org.w3c.dom.NamedNodeMap attributes = ((com.ibm.team.process.common.ModelElement) fElement).getElement().getAttributes();
			for (int i = 0; i < attributes.getLength(); i++)
				if (!attributes.item(i).getNodeName().startsWith("xmlns")) //$NON-NLS-1$
					names.add(attributes.item(i).getNodeName());
		}
		return names;
	}

	public java.util.List<IConfiguration> getChildren() {
		return new java.util.ArrayList<IConfiguration>(fChildren);
	}

	/** The children with the element name, in order. */
	public java.util.List<IConfiguration> getChildren(String elementName) {
		java.util.List<IConfiguration> result = new java.util.ArrayList<IConfiguration>();
		for (Configuration child : fChildren)
			if (child.getElementName().equals(elementName))
				result.add(child);
		return result;
	}

	/** The first child with the element name, or null. */
	public Configuration getChild(String elementName) {
		for (Configuration child : fChildren)
			if (child.getElementName().equals(elementName))
				return child;
		return null;
	}

	/** The first child with the element name; a new empty one is added when there is none. */
	public Configuration createChild(String elementName) {
		Configuration child = getChild(elementName);
		if (child == null) {
			child = new Configuration(new com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement(internalGetElement(), null, elementName, null));
			addChild(child);
		}
		return child;
	}

	public void addChild(Configuration child) {
		fChildren.add(child);
	}

	/** Removes all children (the attributes stay). */
	public void clear() {
		fChildren.clear();
	}

	/** The children themselves: changes to the list change the configuration. */
	public java.util.List<Configuration> internalGetChildren() {
		return fChildren;
	}

	/** The element this configuration reads and writes its attributes in. */
	public com.ibm.team.process.internal.common.model.AbstractElement internalGetElement() {
		return (com.ibm.team.process.internal.common.model.AbstractElement) fElement;
	}

	@Override
	public String toString() {
		return getElementName() + " " + getIdentifier(); //$NON-NLS-1$
	}
}
