// Stand-in for the team platform's enumeration (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.enumeration;

public class Enumeration extends com.ibm.team.repository.common.model.Auditable {

	/*
	 * Stand-in: an enumeration stored in the repository (not in the process specification) for a
	 * project area: its id (the attribute type id), name, external URI, default and unassigned
	 * literal ids and its literals in order.
	 */
	public static final team.platform.stubs.internal.ItemTypeImpl ITEM_TYPE = team.platform.stubs.internal.ItemTypeImpl.register("Enumeration", //$NON-NLS-1$
			"com.ibm.team.workitem", com.ibm.team.repository.common.model.ItemHandle::new, Enumeration::new); //$NON-NLS-1$

	private static final String IDENTIFIER = "identifier"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String EXTERNAL_VALUE = "externalValue"; //$NON-NLS-1$
	private static final String PROJECT_AREA = "projectArea"; //$NON-NLS-1$
	private static final String CONTEXT_ID = "contextId"; //$NON-NLS-1$
	private static final String DEFAULT_LITERAL = "defaultLiteralId"; //$NON-NLS-1$
	private static final String UNASSIGNED_LITERAL = "unassignedLiteralId"; //$NON-NLS-1$
	private static final String LITERALS = "literals"; //$NON-NLS-1$

	public String getIdentifier() {
		return (String) getProperty(IDENTIFIER);
	}

	public void setIdentifier(String identifier) {
		setProperty(IDENTIFIER, identifier);
	}

	public String getName() {
		return (String) getProperty(NAME);
	}

	public void setName(String name) {
		setProperty(NAME, name);
	}

	public String getExternalValue() {
		return (String) getProperty(EXTERNAL_VALUE);
	}

	public void setExternalValue(String externalValue) {
		setProperty(EXTERNAL_VALUE, externalValue);
	}

	public com.ibm.team.process.common.IProjectAreaHandle getProjectArea() {
		return (com.ibm.team.process.common.IProjectAreaHandle) getProperty(PROJECT_AREA);
	}

	public void setProjectArea(com.ibm.team.process.common.IProjectAreaHandle projectArea) {
		setProperty(PROJECT_AREA, projectArea);
	}

	public void setContextId(com.ibm.team.repository.common.UUID contextId) {
		setProperty(CONTEXT_ID, contextId);
	}

	public String getDefaultLiteralId() {
		return (String) getProperty(DEFAULT_LITERAL);
	}

	public void setDefaultLiteralId(String id) {
		setProperty(DEFAULT_LITERAL, id);
	}

	public String getUnassignedLiteralId() {
		return (String) getProperty(UNASSIGNED_LITERAL);
	}

	public void setUnassignedLiteralId(String id) {
		setProperty(UNASSIGNED_LITERAL, id);
	}

	/** The literals in their order (the live list of this item). */
	public java.util.List<Literal> getLiterals() {
		return getListProperty(LITERALS);
	}
}
