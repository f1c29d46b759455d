// Stand-in for the team platform's project configuration element (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.common.model.specification;

public class ProjectConfigurationElement extends com.ibm.team.process.internal.common.model.AbstractElement {

	// Stand-in: an element of a process specification (see ModelElement).
	public ProjectConfigurationElement(org.w3c.dom.Element element) {
		super(element);
	}

	/** The data element (holding the configuration data); the project configuration itself when the data is written directly in it. */
	public DataElement getData() {
		java.util.List<org.w3c.dom.Element> data = team.platform.stubs.internal.ProcessConfiguration.children(getElement(), "data"); //$NON-NLS-1$
		return new DataElement(data.isEmpty() ? getElement() : data.get(0));
	}
}
