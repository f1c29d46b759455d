// Stand-in for the team platform's configuration data element (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.common.model.specification;

public class ConfigurationDataElement extends com.ibm.team.process.internal.common.model.AbstractElement {

	// Stand-in: an element of a process specification (see ModelElement).
	public ConfigurationDataElement(org.w3c.dom.Element element) {
		super(element);
	}

	public String getId() {
		return getAttribute("id"); //$NON-NLS-1$
	}

	/** The child elements of the configuration data. */
	public com.ibm.team.process.common.IProcessConfigurationElement[] getElements() {
		return new team.platform.stubs.internal.ConfigurationElement(getElement()).getChildren();
	}
}
