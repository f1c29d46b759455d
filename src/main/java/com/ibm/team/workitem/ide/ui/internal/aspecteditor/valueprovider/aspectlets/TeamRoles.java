package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.IRole2;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Bean that holds the teams and roles in a single {@link IProjectArea}.
 * <p>
 * Typically used asynchronously, but provides a blocking call for convenience when used synchronously.
 * <p>
 * Instances are thread safe.  Many methods must be used on either side of an call to {@link #init(IProgressMonitor)}.
 * Whether a particular method is allowed before init or not is noted in the javadoc of each method.
 */
class TeamRoles {
	/**
	 * Role id excluded when collecting roles, so getAllRoles and the per-team lists never contain
	 * it.
	 */
	private static final String DEFAULT_ROLE = "default";
	final IProjectArea fProjectArea;
	private Object fLock = new Object();
	/**
	 * Keyed by full path from the project name down; written only under fLock and only once, when
	 * init completes.
	 */
	final Map<TeamAreaPath, List<IRole>> fTeamPathsToRoles = new HashMap<TeamAreaPath, List<IRole>>();
	final Map<String, IRole> fRoleIdsToRoles = new HashMap<String, IRole>();
	boolean fInited = false;
	
	/**
	 * Creates an instance with no populated data.  You must call {@link #init(IProgressMonitor)}
	 * before using any methods that return data.
	 */
	public TeamRoles(IProjectArea projectArea) {
		fProjectArea = projectArea;
	}
	
	/**
	 * @return a list of all roles available to the given team area.  If the given team area is not defined,
	 * then the empty list is returned.
	 * Call only after {@link #init(IProgressMonitor)}
	 */
	public List<IRole> getRolesForTeamPath(TeamAreaPath teamPath) {
		synchronized (fLock) {
			assert fInited; // Well, technically calling before inited causes ambiguous race conditions, so lets help you not do that.
			List<IRole> roles = fTeamPathsToRoles.get(teamPath);
			return (roles == null) ? new ArrayList<IRole>(0) : roles;
		}
	}
	
	/**
	 * @return how many teams are registered currently.  Can be called before {@link #init(IProgressMonitor)}
	 */
	public int getTeamCount() {
		synchronized (fLock) {
			return fTeamPathsToRoles.size();
		}
	}
	
	/**
	 * @return every single role available for this project area.
	 * Call only after {@link #init(IProgressMonitor)}
	 */
	public Set<IRole> getAllRoles() {
		synchronized (fLock) {
			assert fInited; // Well, technically calling before inited causes ambiguous race conditions, so lets help you not do that.
			Set<IRole> roles = new HashSet<IRole>(fTeamPathsToRoles.size() * 16);
			for (List<IRole> teamRoles : fTeamPathsToRoles.values()) {
				roles.addAll(teamRoles);
			}
			return roles;
		}
	}
	
	/**
	 * Safe to call concurrently: the fetch runs outside the lock so readers are not blocked, and
	 * only the first caller to finish publishes its results; later callers return without writing.
	 */
	public void init(IProgressMonitor monitor) throws TeamRepositoryException {
		synchronized (fLock) {
			if (fInited) {
				return;
			}
		}
		// Results are gathered in a local map so readers never observe a half-filled
		// fTeamPathsToRoles.
		Map<TeamAreaPath, List<IRole>> tempPathsToRoles = new HashMap<TeamAreaPath, List<IRole>>();
		try {
			// Work split: 20 ticks to fetch the root teams, 80 spread evenly across them, one
			// share per root subtree.
			SubMonitor sub = SubMonitor.convert(monitor, 100);
			ITeamAreaHierarchy teamHier = fProjectArea.getTeamAreaHierarchySnapshot();
			List<ITeamArea> teams = TeamSelectionDialog.fetchTeamAreas(teamHier.getRoots(), sub.newChild(20));

			SubMonitor teamSub = sub.newChild(80).setWorkRemaining(teams.size());
			TeamAreaPath projectPath = new TeamAreaPath(fProjectArea.getName());
			for (ITeamArea team : teams) {
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				tempPathsToRoles.putAll(getRolesForTeamAndChildren(projectPath, team, teamHier, teamSub.newChild(1)));
			}
			// Re-checked under the lock because another thread may have finished init while this
			// one was fetching.
			synchronized (fLock) {
				if (fInited) {
					return;
				}
				fTeamPathsToRoles.putAll(tempPathsToRoles);
				for (List<IRole> roles : tempPathsToRoles.values()) {
					for (IRole role : roles) {
						// Later teams overwrite earlier entries for the same role id, so the last
						// one put wins.
						fRoleIdsToRoles.put(role.getId(), role);
					}
				}
				fInited = true;
				// Wakes threads blocked in awaitInit.
				fLock.notifyAll();
			}
		} finally {
			monitor.done();	
		}
	}
	
	/**
	 * @return true if the instance has been initialized with data.
	 * Can be called before {@link #init(IProgressMonitor)}
	 */
	boolean isInited() {
		synchronized (fLock) {
			return fInited;
		}
	}

	/**
	 * @return The role label for the given roleId.  If no such role is registered, uses the fallback roles map
	 * to see if there happens to be a (non-null) value.  If one cannot be found, returns the roleId itself.
	 * Call only after {@link #init(IProgressMonitor)}
	 */
	public String getLabelForRoleId(String roleId, Map<String, IRole> fallbackRoles) {
		synchronized (fLock) {
			assert fInited; // Well, technically calling before inited causes ambiguous race conditions, so lets help you not do that.
			IRole role = fRoleIdsToRoles.get(roleId);
			if (role != null) {
				return getRoleLabel(role);
			}
			role = (fallbackRoles == null) ? null : fallbackRoles.get(roleId);
			return (role == null) ? roleId : getRoleLabel(role);
		}
	}
	
	/**
	 * Returns the roles of the area minus the default role; the list may be empty but is never
	 * null.
	 */
	private static List<IRole> getRolesForProcessArea(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor sub = SubMonitor.convert(monitor, 100);
		try {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			ITeamRepository repo = (ITeamRepository) processArea.getOrigin();
			IProcessItemService service = (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);

			IClientProcess clientProcess = service.getClientProcess(processArea, sub.newChild(50));
			IRole[] roleArray = clientProcess.getRoles(processArea, sub.newChild(50));
			List<IRole> roles = new ArrayList<IRole>(roleArray.length);
			for (IRole role : roleArray) {
				// The default role is filtered out here, so it never reaches any of the maps.
				if (role.getId().equals(DEFAULT_ROLE)) {
					continue;
				}
				roles.add(role);
			}
			return roles;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Depth-first walk returning one entry per team in this subtree, keyed by its path, e.g.
	 * Project/Dev/UI.
	 */
	private static Map<TeamAreaPath, List<IRole>> getRolesForTeamAndChildren(TeamAreaPath parentPath, ITeamArea team,
			ITeamAreaHierarchy teamHier, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			Map<TeamAreaPath, List<IRole>> roles = new HashMap<TeamAreaPath, List<IRole>>();
			
			Set<ITeamAreaHandle> children = teamHier.getChildren(team);
			// This is kinda nasty regarding progress monitors.  For the sake of simplicity, consider using the number of children
			// given to determine the amount of work, despite the fact that some will have children too, and they won't full utilize
			// the 1 given to them to do their fetch.  If the number of teams on one branch are vastly higher than others, this will
			// give a wrong weighting, but should be...okay.  It would be really cool if the progress monitor had unweighted and weighted
			// totals and could do this by default....
			SubMonitor sub = SubMonitor.convert(monitor, children.size() + 1);
			
			// The path includes this team's name, and children are built from it, so nesting depth
			// equals path length.
			TeamAreaPath teamPath = parentPath.child(team.getName());
			roles.put(teamPath, getRolesForProcessArea(team, sub.newChild(1)));
			
			List<ITeamArea> childAreas = TeamSelectionDialog.fetchTeamAreas(children);

			for (ITeamArea child : childAreas) {
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				roles.putAll(getRolesForTeamAndChildren(teamPath, child, teamHier, sub.newChild(1)));
			}
			return roles;
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Blocks until either the object is {@link #isInited() inited} or the timeout has occurred.
	 */
	public void awaitInit(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
		// The timeout covers the total wait, not each loop pass, so spurious or unrelated wakeups
		// do not extend it.
		long startTime = System.currentTimeMillis();
		synchronized (fLock) {
			while (!fInited) {
				// TimeUnit.timedWait releases fLock while waiting; a timeout of zero or less
				// returns immediately without waiting.
				unit.timedWait(fLock, timeout);
				long beenWaitingMillis = System.currentTimeMillis() - startTime;
				// The timeout is checked only after a wakeup; if init completed at the same
				// moment, the loop still throws instead of returning.
				if (beenWaitingMillis >= unit.toMillis(timeout)) {
					throw new TimeoutException();
				}
			}
		}
	}

	static String getRoleLabel(IRole role) {
		if (role instanceof IRole2) {
			return ((IRole2) role).getRoleLabel();
		}
		// Plain IRole has no label, so the id is shown instead.
		return role.getId(); // Use the role id as a fallback
	}
}
