// Stand-in for the team platform's enumeration list attribute type (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.model;

public class EnumerationListAttributeType extends com.ibm.team.workitem.common.model.AttributeType {

	private static final String PREFIX = "enumerationList$"; //$NON-NLS-1$

	public EnumerationListAttributeType(String identifier) {
		super(identifier);
	}

	/** The id of the enumeration whose literals the list holds. */
	public String getContainedType() {
		return getIdentifier().startsWith(PREFIX) ? getIdentifier().substring(PREFIX.length()) : getIdentifier();
	}

	/** The id of the list type of the enumeration. */
	public static String getIdentifier(String enumerationId) {
		return PREFIX + enumerationId;
	}
}
