// Stand-in for the team platform's work item queries (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IWorkItem;

public class WorkItemQueries {

	// Stand-in: queries over the items of the in-memory repository.

	/** The distinct names of the approval descriptors of the repository's work items. */
	public static QueryIterator<String> approvalDescriptorNames(IAuditableClient client) {
		Set<String> names = new LinkedHashSet<String>();
		for (IWorkItem workItem : ((TeamRepository) client.getTeamRepository()).store().<IWorkItem> all(IWorkItem.ITEM_TYPE))
			for (IApprovalDescriptor descriptor : workItem.getApprovals().getDescriptors())
				names.add(descriptor.getName());
		return new QueryIterator<String>(new ArrayList<String>(names));
	}

	/** The team areas of the project area that the contributor is a member of. */
	public static QueryIterator<ITeamAreaHandle> teamAreasByContributorAndProjectArea(IAuditableClient client, IContributor contributor, IProjectAreaHandle projectArea) {
		List<ITeamAreaHandle> result = new ArrayList<ITeamAreaHandle>();
		for (ITeamArea area : ((TeamRepository) client.getTeamRepository()).store().<ITeamArea> all(ITeamArea.ITEM_TYPE))
			if (area.getProjectArea().sameItemId(projectArea) && contributor != null && area.hasMember(contributor))
				result.add((ITeamAreaHandle) area.getItemHandle());
		return new QueryIterator<ITeamAreaHandle>(result);
	}

	/** The contributor with the user id (none when there is no such user). */
	public static QueryIterator<com.ibm.team.repository.common.IContributorHandle> contributorByUserId(com.ibm.team.workitem.common.IAuditableCommon common, String userId) {
		return contributorsByUserId(common, new String[] { userId });
	}

	/** The contributors with the user ids. */
	public static QueryIterator<com.ibm.team.repository.common.IContributorHandle> contributorsByUserId(com.ibm.team.workitem.common.IAuditableCommon common, String[] userIds) {
		List<String> ids = java.util.Arrays.asList(userIds);
		List<com.ibm.team.repository.common.IContributorHandle> result = new ArrayList<com.ibm.team.repository.common.IContributorHandle>();
		for (IContributor contributor : ((TeamRepository) ((IAuditableClient) common).getTeamRepository()).store().<IContributor> all(IContributor.ITEM_TYPE))
			if (ids.contains(contributor.getUserId()))
				result.add((com.ibm.team.repository.common.IContributorHandle) contributor.getItemHandle());
		return new QueryIterator<com.ibm.team.repository.common.IContributorHandle>(result);
	}
}
