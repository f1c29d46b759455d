// Stand-in for the team platform's contributor (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public interface IContributor extends com.ibm.team.repository.common.IAuditable, com.ibm.team.repository.common.IContributorHandle {

	IItemType ITEM_TYPE = team.platform.stubs.internal.ItemTypeImpl.register("Contributor", "com.ibm.team.repository", team.platform.stubs.internal.Handles.Contributor::new, team.platform.stubs.internal.Contributor::new); //$NON-NLS-1$ //$NON-NLS-2$

	String getName();

	String getUserId();

	String getEmailAddress();

	boolean isArchived();

	IContributorDetailsHandle getDetails();
}
