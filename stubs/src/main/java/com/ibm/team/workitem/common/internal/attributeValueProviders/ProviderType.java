// Stand-in for the team platform's provider type (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.attributeValueProviders;

public enum ProviderType {

	// Stand-in: the kinds of attribute value providers; the id is the name of a provider's element in the process configuration.
	VALUE_PROVIDER("valueProvider"), //$NON-NLS-1$
	DEFAULT_VALUE_PROVIDER("defaultValueProvider"), //$NON-NLS-1$
	VALUE_SET_PROVIDER("valueSetProvider"), //$NON-NLS-1$
	CONDITION("condition"), //$NON-NLS-1$
	VALIDATOR("validator"); //$NON-NLS-1$

	private final String fId;

	ProviderType(String id) {
		fId = id;
	}

	public String getId() {
		return fId;
	}

	/** The provider type with the id, or null. */
	public static ProviderType fromId(String id) {
		for (ProviderType type : values())
			if (type.fId.equals(id))
				return type;
		return null;
	}
}
