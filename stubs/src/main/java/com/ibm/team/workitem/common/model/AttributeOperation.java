// Stand-in for the team platform's attribute operation (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class AttributeOperation {

	public static final AttributeOperation EQUALS = new AttributeOperation("is"); //$NON-NLS-1$
	public static final AttributeOperation NOT_EQUALS = new AttributeOperation("is not"); //$NON-NLS-1$
	public static final AttributeOperation EXISTS = new AttributeOperation("exists"); //$NON-NLS-1$
	public static final AttributeOperation MATCHES = new AttributeOperation("matches"); //$NON-NLS-1$
	public static final AttributeOperation NOT_MATCHES = new AttributeOperation("does not match"); //$NON-NLS-1$
	public static final AttributeOperation LINK_EXISTS = new AttributeOperation("link exists"); //$NON-NLS-1$
	public static final AttributeOperation LINK_NOT_EXISTS = new AttributeOperation("link does not exist"); //$NON-NLS-1$

	private final String fName;

	private AttributeOperation(String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}

	@Override
	public String toString() {
		return fName;
	}

	/** The name shown for the operation (the names are not translated). */
	public String getDisplayName(com.ibm.team.workitem.common.internal.util.LocalizationContext context) {
		return fName;
	}
}
