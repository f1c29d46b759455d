// Stand-in for the team platform's team area (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface ITeamArea extends com.ibm.team.process.common.IProcessArea, com.ibm.team.process.common.ITeamAreaHandle {

	com.ibm.team.repository.common.IItemType ITEM_TYPE = team.platform.stubs.internal.ItemTypeImpl.register("TeamArea", "com.ibm.team.process", team.platform.stubs.internal.Handles.TeamArea::new, team.platform.stubs.internal.TeamArea::new); //$NON-NLS-1$ //$NON-NLS-2$
}
