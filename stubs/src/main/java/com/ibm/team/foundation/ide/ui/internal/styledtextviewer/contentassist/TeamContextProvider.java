// Stand-in for the team platform's team context provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist;

public class TeamContextProvider {

	/** The repository the content assist works against, or null when it knows none. */
	public com.ibm.team.repository.client.ITeamRepository getTeamRepository() {
		return null;
	}
}
