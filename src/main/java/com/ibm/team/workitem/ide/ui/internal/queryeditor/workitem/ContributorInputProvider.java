/*
 * Builds the contributors offered as values for a contributor attribute. These are the favorites
 * stored under FAVORITE_KEY, the contributors already in the query values, and then as many of the
 * current user's team mates as fit under a cap of 50. Team mates are ranked by a score that
 * favours small teams. Handles are gathered in an ItemHandleAwareHashSet and resolved in one call,
 * with nulls removed. Team areas come from the client cache when it yields any for the user in
 * this project area, otherwise from a server query.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.util.CollectionUtils;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.internal.util.WorkItemQueries;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.core.internal.FavoriteValues;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ContributorInputProvider extends AttributeValueSetInputProvider {

	@SuppressWarnings("nls")
	public static final String FAVORITE_KEY= "com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem";
	/**
	 * Caps only the team mates added. Favorites and required values are never trimmed, so together
	 * they can exceed this number.
	 */
	private static final int MAX_CONTRIBUTORS= 50;
	/**
	 * Teams with more than 100 members are skipped both when scoring and when sizing the map.
	 */
	private static final int TEAM_SIZE_CUTOFF= 100;

	private static class ScoredContributor {
		
		IContributorHandle handle;
		/**
		 * Sum of 1/team size over every counted team the contributor belongs to.
		 */
		float score= 0;

		public ScoredContributor(IContributorHandle contributor) {
			handle= contributor;
		}
		
	}
	
	public ContributorInputProvider(IQueryableAttribute attribute) {
		super(attribute);
	}

	public Object createInput(IProjectAreaHandle projectArea, Collection<Object> values, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditableClient client = (IAuditableClient) ClientUtils.getClientLibrary(projectArea, IAuditableClient.class);

		ItemHandleAwareHashSet<IContributorHandle> handles= new ItemHandleAwareHashSet<IContributorHandle>();
		List<IContributorHandle> favorites = FavoriteValues.getInstance().getItems(client.getTeamRepository(), FAVORITE_KEY, IContributorHandle.class);
		handles.addAll(favorites);
		List<IContributorHandle> requiredValues= getRequiredValues(values);
		handles.addAll(requiredValues);
		
		addTeamMates(handles, projectArea, monitor);
		// Null entries in the resolved list are dropped before it is turned into an array.
		return CollectionUtils.removeNulls(client.resolveAuditables(new ArrayList<IContributorHandle>(handles), ItemProfile.CONTRIBUTOR_DEFAULT, monitor)).toArray();
	}

	private List<IContributorHandle> getRequiredValues(Collection<Object> values) {
		ArrayList<IContributorHandle> required= new ArrayList<IContributorHandle>(values.size());
		for (Object value : values) {
			if(value instanceof IContributorHandle)
				required.add((IContributorHandle) value);
		}
		return required;
	}

	protected void addTeamMates(ItemHandleAwareHashSet<IContributorHandle> handles, IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		// If favorites and required values already exceed 50, neither team areas nor team mates
		// are looked up. At exactly 50 the search still runs, but max becomes 0 and nothing is
		// added.
		if(handles.size() > MAX_CONTRIBUTORS)
			return;
		List<ITeamArea> teamAreas= findTeamAreas(projectArea, monitor);
		int total= getTotalMembers(teamAreas);
		
		// The capacity total/0.75 fits all members at the default load factor without rehashing.
		// total counts a person once per team, so it can overestimate.
		HashMap<UUID, ScoredContributor> scoredMap= new HashMap<UUID, ScoredContributor>((int) (total / 0.75f));
		for (ITeamArea teamArea : teamAreas) {
			IContributorHandle[] members= teamArea.getMembers();
			if(members.length > TEAM_SIZE_CUTOFF)
				continue;
			for (IContributorHandle member : members) {
				ScoredContributor scored= scoredMap.get(member.getItemId());
				if(scored == null) {
					scored= new ScoredContributor(member);
					scoredMap.put(member.getItemId(), scored);
				}
				// Example: a member of a 2-person team and a 4-person team scores 0.5 + 0.25 =
				// 0.75. Someone only in a 10-person team scores 0.1 and ranks lower.
				scored.score+= 1f / members.length;
			}
		}
		List<ScoredContributor> scoredMembers = new ArrayList<ScoredContributor>(scoredMap.values());
		// Sorts by descending score. Ties keep HashMap iteration order, which is unspecified.
		Collections.sort(scoredMembers, new Comparator<ScoredContributor>() {
			public int compare(ScoredContributor sc1, ScoredContributor sc2) {
				return Float.compare(sc2.score, sc1.score);
			}
		});
		// Example: with 12 handles, max is 38 and the top 38 scored members are added. A member
		// already in the set (such as a favorite) does not grow it, so the final size can fall
		// below 50.
		int max= MAX_CONTRIBUTORS - handles.size();
		for(int i= 0; i < Math.min(max, scoredMembers.size()); i++)
			handles.add(scoredMembers.get(i).handle);
	}

	private int getTotalMembers(List<ITeamArea> teamAreas) {
		int total= 0;
		for (ITeamArea teamArea : teamAreas) {
			int memberCount= teamArea.getMembers().length;
			if(memberCount <= TEAM_SIZE_CUTOFF)
				total+= memberCount;
		}
		return total;
	}

	List<ITeamArea> findTeamAreas(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		List<ITeamArea> teamAreas = findCachedTeamAreas(projectArea);
		// An empty cache result triggers the server query, so a user who belongs to no team area
		// in this project queries the server on every call.
		if(teamAreas.isEmpty()) {
			IAuditableClient client = (IAuditableClient) ClientUtils.getClientLibrary(projectArea, IAuditableClient.class);
			      QueryIterator<ITeamAreaHandle> iterator = WorkItemQueries.teamAreasByContributorAndProjectArea(client, client.getUser(), projectArea);
			teamAreas = client.resolveAuditablesPermissionAware(iterator.toList(monitor), ItemProfile.TEAM_AREA_DEFAULT, monitor);
		}
		return teamAreas;
	}

	private List<ITeamArea> findCachedTeamAreas(IProjectAreaHandle projectArea) {
		IAuditableClient client = (IAuditableClient) ClientUtils.getClientLibrary(projectArea, IAuditableClient.class);
		IContributorHandle currentUser= client.getUser();
		List<ITeamArea> myTeamAreas= new ArrayList<ITeamArea>();
		List<ITeamArea> teamAreas = client.findAllCachedAuditables(ItemProfile.TEAM_AREA_DEFAULT);
		for (ITeamArea teamArea : teamAreas) {
			// Keeps cached team areas that belong to this project area and have the current user
			// as a member.
			if(teamArea.getProjectArea().sameItemId(projectArea) && teamArea.hasMember(currentUser))
				myTeamAreas.add(teamArea);
		}
		return myTeamAreas;
	}
	
}
