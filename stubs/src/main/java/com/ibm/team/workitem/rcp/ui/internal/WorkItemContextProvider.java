// Stand-in for the team platform's work item context provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

public class WorkItemContextProvider extends com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider {

	/** The working copy of the work item whose text is edited (subclasses give it), or null. */
	protected com.ibm.team.workitem.client.WorkItemWorkingCopy getWorkItemWorkingCopy() {
		return null;
	}

	/** The repository of the work item. */
	@Override
	public com.ibm.team.repository.client.ITeamRepository getTeamRepository() {
		com.ibm.team.workitem.client.WorkItemWorkingCopy workingCopy = getWorkItemWorkingCopy();
		return workingCopy == null ? null : workingCopy.getTeamRepository();
	}
}
