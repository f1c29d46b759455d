// Stand-in for the team platform's attribute type (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class AttributeType {

	private final String fIdentifier;

	public AttributeType(String identifier) {
		fIdentifier = identifier;
	}

	public String getIdentifier() {
		return fIdentifier;
	}


	/** For subclasses that know their type by themselves. */
	protected AttributeType() {
		this(null);
	}

	/**
	 * The values of attributes of this type without an attribute: null, the stand-in's types have
	 * no value sets of their own (attributes give theirs).
	 */
	public Object[] getValueSet(com.ibm.team.workitem.common.IAuditableCommon auditableCommon, IWorkItem workItem, IAttribute attribute, boolean all, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		return attribute == null ? null : attribute.getValueSet(auditableCommon, workItem, all, monitor);
	}
}
