// Stand-in for the team platform's implied attributes advisor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal;

public class ImpliedAttributesAdvisor {

	/** The attributes (work item property names) that the assign-on-start and assign-on-resolve advisors can set to the current user. */
	public static final java.util.List<String> SUPPORTED_ASSIGN_ATTRIBUTES = java.util.Collections.unmodifiableList(java.util.Arrays.asList(
			com.ibm.team.workitem.common.model.IWorkItem.OWNER_PROPERTY));
}
