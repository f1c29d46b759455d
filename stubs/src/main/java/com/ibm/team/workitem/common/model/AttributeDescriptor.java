// Stand-in for the team platform's attribute descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class AttributeDescriptor {

	// Stand-in: the description of a built-in work item attribute.
	private final String fIdentifier;
	private final String fAttributeType;
	private final String fDisplayName;
	private final boolean fInternal;

	public AttributeDescriptor(String identifier, String attributeType, String displayName, boolean internal) {
		fIdentifier = identifier;
		fAttributeType = attributeType;
		fDisplayName = displayName;
		fInternal = internal;
	}

	/** The id of the attribute (the name of the work item property that holds its value). */
	public String getIdentifier() {
		return fIdentifier;
	}

	public String getAttributeType() {
		return fAttributeType;
	}

	public String getDisplayName() {
		return fDisplayName;
	}

	/** Internal attributes are kept by the work item but not shown as attributes. */
	public boolean isInternal() {
		return fInternal;
	}

	/** The ids of the attributes whose values this attribute's value depends on; none for the built-in attributes of the stand-in. */
	public String[] getDependencies() {
		return new String[0];
	}
}
