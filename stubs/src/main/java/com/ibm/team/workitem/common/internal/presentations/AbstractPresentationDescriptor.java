// Stand-in for the team platform's abstract presentation descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.presentations;

public class AbstractPresentationDescriptor {

	// Stand-in: the element id (tab id, section id, or a presentation's section) and the element's properties.
	private final String fElementId;
	private java.util.Map<String, String> fProperties;

	public AbstractPresentationDescriptor(String elementId, java.util.Map<String, String> properties) {
		fElementId = elementId;
		fProperties = properties != null ? properties : new java.util.HashMap<String, String>();
	}

	public String getElementId() {
		return fElementId;
	}

	public java.util.Map<String, String> getProperties() {
		return fProperties;
	}

	public void setProperties(java.util.Map<String, String> properties) {
		fProperties = properties != null ? properties : new java.util.HashMap<String, String>();
	}
}
