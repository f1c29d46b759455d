// Stand-in for the team platform's project link (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface IProjectLink extends com.ibm.team.repository.common.IAuditable {

	/** The kind of the project link (which tools and link types it connects). */
	String getLinkType();

	com.ibm.team.repository.common.IItemType ITEM_TYPE = team.platform.stubs.internal.ItemTypeImpl.register("ProjectLink", "com.ibm.team.process", team.platform.stubs.internal.Handles.ProjectLink::new, team.platform.stubs.internal.ProjectLink::new); //$NON-NLS-1$ //$NON-NLS-2$
}
