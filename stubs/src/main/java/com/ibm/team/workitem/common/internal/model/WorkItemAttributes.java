// Stand-in for the team platform's work item attributes (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.model;

public class WorkItemAttributes {

	// Stand-in: an attribute is identified by the name of the work item property that holds its value.
	public static final com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> STATE = getPropertyIdentifier(com.ibm.team.workitem.common.model.IWorkItem.STATE_PROPERTY);
	public static final com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> RESOLUTION = getPropertyIdentifier(com.ibm.team.workitem.common.model.IWorkItem.RESOLUTION_PROPERTY);
	public static final com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> DURATION = getPropertyIdentifier(com.ibm.team.workitem.common.model.IWorkItem.DURATION_PROPERTY);

	/** The identifier of the attribute whose values the property of that name holds. */
	public static com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> getPropertyIdentifier(String propertyName) {
		return com.ibm.team.workitem.common.model.Identifier.create(com.ibm.team.workitem.common.model.IAttribute.class, propertyName);
	}
	public static final com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> SUMMARY = getPropertyIdentifier(com.ibm.team.workitem.common.model.IWorkItem.SUMMARY_PROPERTY);
	public static final com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> CORRECTED_ESTIMATE = getPropertyIdentifier("correctedEstimate"); //$NON-NLS-1$

	/** The attribute id (as findAttribute takes it) of an attribute identifier. */
	public static String getAttributeId(com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> identifier) {
		return identifier == null ? null : identifier.getStringIdentifier();
	}

	public static final com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> ID = getPropertyIdentifier(com.ibm.team.workitem.common.model.IWorkItem.ID_PROPERTY);
	public static final com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> CREATION_DATE = getPropertyIdentifier(com.ibm.team.workitem.common.model.IWorkItem.CREATION_DATE_PROPERTY);
	public static final com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> CREATOR = getPropertyIdentifier(com.ibm.team.workitem.common.model.IWorkItem.CREATOR_PROPERTY);
	public static final com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> MODIFIED = getPropertyIdentifier("modified"); //$NON-NLS-1$
	public static final com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> MODIFIED_BY = getPropertyIdentifier("modifiedBy"); //$NON-NLS-1$

	/** The name of the operation action that modifies the attribute: the stand-in names it after the attribute id. */
	public static String getAttributeActionName(String attributeId) {
		return attributeId;
	}

	public static final com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> TYPE = getPropertyIdentifier(com.ibm.team.workitem.common.model.IWorkItem.TYPE_PROPERTY);

	public static final com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> PROJECT_AREA = getPropertyIdentifier(com.ibm.team.workitem.common.model.IWorkItem.PROJECT_AREA_PROPERTY);
}
