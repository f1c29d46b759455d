// Stand-in for the team platform's team area hierarchy (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface ITeamAreaHierarchy {

	java.util.Set<ITeamAreaHandle> getRoots();

	java.util.Set<ITeamAreaHandle> getChildren(ITeamAreaHandle teamArea);

	ITeamAreaHandle getParent(ITeamAreaHandle teamArea);

	java.util.Set<ITeamAreaHandle> getTeamAreas();
}
