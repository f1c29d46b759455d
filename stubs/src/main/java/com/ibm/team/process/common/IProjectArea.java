// Stand-in for the team platform's project area (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface IProjectArea extends com.ibm.team.process.common.IProcessArea, com.ibm.team.process.common.IProjectAreaHandle {

	com.ibm.team.repository.common.IItemType ITEM_TYPE = team.platform.stubs.internal.ItemTypeImpl.register("ProjectArea", "com.ibm.team.process", team.platform.stubs.internal.Handles.ProjectArea::new, team.platform.stubs.internal.ProjectArea::new); //$NON-NLS-1$ //$NON-NLS-2$

	ITeamAreaHierarchy getTeamAreaHierarchy();

	ITeamAreaHierarchy getTeamAreaHierarchySnapshot();

	java.util.List<ITeamAreaHandle> getTeamAreas();

	boolean isInitialized();

	IDevelopmentLineHandle getProjectDevelopmentLine();

	/** The project links of the project area: its connections to projects of other tools. */
	com.ibm.team.repository.common.IAuditableHandle[] getProjectLinks();
}
