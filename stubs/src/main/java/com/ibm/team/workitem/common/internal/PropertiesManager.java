// Stand-in for the team platform's properties manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal;

public class PropertiesManager {

	/** The built-in attributes (work item property names) that the process can make required. */
	public static final java.util.List<String> SUPPORTED_BUILT_IN_ATTRIBUTES_FOR_REQUIREDNESS = java.util.Collections.unmodifiableList(java.util.Arrays.asList(
			com.ibm.team.workitem.common.model.IWorkItem.SUMMARY_PROPERTY, com.ibm.team.workitem.common.model.IWorkItem.DESCRIPTION_PROPERTY,
			com.ibm.team.workitem.common.model.IWorkItem.OWNER_PROPERTY, com.ibm.team.workitem.common.model.IWorkItem.CATEGORY_PROPERTY,
			com.ibm.team.workitem.common.model.IWorkItem.TARGET_PROPERTY, com.ibm.team.workitem.common.model.IWorkItem.FOUND_IN_PROPERTY,
			com.ibm.team.workitem.common.model.IWorkItem.PRIORITY_PROPERTY, com.ibm.team.workitem.common.model.IWorkItem.SEVERITY_PROPERTY,
			com.ibm.team.workitem.common.model.IWorkItem.RESOLUTION_PROPERTY, com.ibm.team.workitem.common.model.IWorkItem.DUE_DATE_PROPERTY,
			com.ibm.team.workitem.common.model.IWorkItem.DURATION_PROPERTY, com.ibm.team.workitem.common.model.IWorkItem.TAGS_PROPERTY));

	/** The built-in attributes that a rule (condition) can make required: the same as for requiredness. */
	public static final java.util.List<String> SUPPORTED_BUILT_IN_ATTRIBUTES = SUPPORTED_BUILT_IN_ATTRIBUTES_FOR_REQUIREDNESS;

	/** The built-in attributes (work item property names) that the process can make read-only. */
	public static final java.util.List<String> SUPPORTED_BUILT_IN_ATTRIBUTES_FOR_READONLYNESS = java.util.Collections.unmodifiableList(java.util.Arrays.asList(
			com.ibm.team.workitem.common.model.IWorkItem.TYPE_PROPERTY, com.ibm.team.workitem.common.model.IWorkItem.SUMMARY_PROPERTY,
			com.ibm.team.workitem.common.model.IWorkItem.DESCRIPTION_PROPERTY, com.ibm.team.workitem.common.model.IWorkItem.OWNER_PROPERTY,
			com.ibm.team.workitem.common.model.IWorkItem.CATEGORY_PROPERTY, com.ibm.team.workitem.common.model.IWorkItem.TARGET_PROPERTY,
			com.ibm.team.workitem.common.model.IWorkItem.FOUND_IN_PROPERTY, com.ibm.team.workitem.common.model.IWorkItem.PRIORITY_PROPERTY,
			com.ibm.team.workitem.common.model.IWorkItem.SEVERITY_PROPERTY, com.ibm.team.workitem.common.model.IWorkItem.DUE_DATE_PROPERTY,
			com.ibm.team.workitem.common.model.IWorkItem.DURATION_PROPERTY, com.ibm.team.workitem.common.model.IWorkItem.TAGS_PROPERTY));

	/** Whether a custom attribute of the type can be required: any supported type but boolean, which always has a value. */
	public static boolean isSupportedCustomAttributeType(String type) {
		return com.ibm.team.workitem.common.model.AttributeTypes.isSupportedCustomAttributeType(type) && !"boolean".equals(type); //$NON-NLS-1$
	}
}
