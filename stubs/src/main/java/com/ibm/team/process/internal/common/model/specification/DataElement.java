// Stand-in for the team platform's data element (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.common.model.specification;

public class DataElement extends com.ibm.team.process.internal.common.model.AbstractElement {

	// Stand-in: an element of a process specification (see ModelElement).
	public DataElement(org.w3c.dom.Element element) {
		super(element);
	}

	/** The configuration-data elements, in document order. */
	public java.util.List<ConfigurationDataElement> getConfigurationData() {
		java.util.List<ConfigurationDataElement> result = new java.util.ArrayList<ConfigurationDataElement>();
		for (org.w3c.dom.Element e : team.platform.stubs.internal.ProcessConfiguration.children(getElement(), "configuration-data")) //$NON-NLS-1$
			result.add(new ConfigurationDataElement(e));
		return result;
	}
}
