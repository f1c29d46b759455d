// Stand-in for the team platform's default model (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.model;

public class DefaultModel {

	/** The item id of the contributor that stands for "unassigned" (no user has it). */
	public static final com.ibm.team.repository.common.UUID NULL_CONTRIBUTOR_ITEM_ID = com.ibm.team.repository.common.UUID.valueOf("_unassignedContributor"); //$NON-NLS-1$

	/** The name shown for no contributor. */
	public static final String NULL_CONTRIBUTOR_NAME = "Unassigned"; //$NON-NLS-1$

	/** The name shown for the root category, which stands for "unassigned". */
	public static final String NULL_CATEGORY_NAME = "Unassigned"; //$NON-NLS-1$
}
