// Stand-in for the team platform's contributor details (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public interface IContributorDetails extends com.ibm.team.repository.common.IAuditable, com.ibm.team.repository.common.IContributorDetailsHandle {

	IItemType ITEM_TYPE = team.platform.stubs.internal.ItemTypeImpl.register("ContributorDetails", "com.ibm.team.repository", team.platform.stubs.internal.Handles.ContributorDetails::new, team.platform.stubs.internal.ContributorDetails::new); //$NON-NLS-1$ //$NON-NLS-2$

	String getLargeStringExtension(String key);

	void setLargeStringExtension(String key, String value);
}
