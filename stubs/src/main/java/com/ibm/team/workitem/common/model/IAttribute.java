// Stand-in for the team platform's attribute (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import com.ibm.team.process.common.IProjectAreaHandle;

public interface IAttribute extends com.ibm.team.repository.common.IAuditable, com.ibm.team.workitem.common.model.IAttributeHandle {

	ItemProfile<IAttribute> SMALL_PROFILE = ItemProfile.createProfile(team.platform.stubs.internal.Attribute.ITEM_TYPE, "identifier", "displayName", "attributeType"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	ItemProfile<IAttribute> DEFAULT_PROFILE = SMALL_PROFILE;
	ItemProfile<IAttribute> FULL_PROFILE = ItemProfile.createFullProfile(team.platform.stubs.internal.Attribute.ITEM_TYPE);

	/** The attribute's id; for built-in attributes the work item property name (IWorkItem.*_PROPERTY). */
	String getIdentifier();

	/** The attribute type id (AttributeTypes), e.g. "string", "contributor", or an enumeration id. */
	String getAttributeType();

	String getDisplayName();

	IProjectAreaHandle getProjectArea();

	boolean isBuiltIn();

	boolean isInternal();

	boolean isReadOnly();

	/** The value that stands for "no value": the null literal of an enumeration, else null. */
	Object getNullValue(com.ibm.team.workitem.common.IAuditableCommon auditableCommon, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;

	/** The URI of the attribute in other systems (OSLC), or null. */
	String getExternalURI();

	/** The values the attribute may take in the work item: iterations for an interval, literal ids for an enumeration; empty for other types. */
	Object[] getValueSet(com.ibm.team.workitem.common.IAuditableCommon auditableCommon, IWorkItem workItem, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;

	/**
	 * The values the attribute can take: for tags, the tags used in the project area's work items;
	 * else as getValueSet(auditableCommon, workItem, monitor).
	 * @param all unused: the stand-in value sets are always complete
	 */
	Object[] getValueSet(com.ibm.team.workitem.common.IAuditableCommon auditableCommon, IWorkItem workItem, boolean all, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;


	/** The attributes whose values this attribute's values depend on (its value set, its default). */
	java.util.List<IAttributeHandle> getDependencies();

	/** Whether the attribute has a set of values to choose from. */
	boolean hasValueSet(com.ibm.team.workitem.common.IAuditableCommon auditableCommon, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;
}
