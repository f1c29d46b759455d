// Stand-in for the team platform's project area item: name, members, team area hierarchy, development lines and process specification.
package team.platform.stubs.internal;

import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;

import java.util.List;
import java.util.Map;

public class ProjectArea extends Auditable implements IProjectArea {

	public static final String NAME = "name"; //$NON-NLS-1$
	public static final String ARCHIVED = "archived"; //$NON-NLS-1$
	public static final String MEMBERS = "members"; //$NON-NLS-1$
	public static final String TEAM_AREAS = "teamAreas"; //$NON-NLS-1$
	/** Map from a team area's item id to its parent team area (absent for roots). */
	public static final String TEAM_AREA_PARENTS = "teamAreaParents"; //$NON-NLS-1$
	public static final String PROJECT_DEVELOPMENT_LINE = "projectDevelopmentLine"; //$NON-NLS-1$
	public static final String DEVELOPMENT_LINES = "developmentLines"; //$NON-NLS-1$
	/** The process specification: the XML source that the process configuration editor edits. */
	public static final String PROCESS_SPECIFICATION = "processSpecification"; //$NON-NLS-1$
	public static final String DESCRIPTION = "description"; //$NON-NLS-1$

	public String getName() {
		return (String) getProperty(NAME);
	}

	public IProjectAreaHandle getProjectArea() {
		return (IProjectAreaHandle) getItemHandle();
	}

	public boolean isArchived() {
		return Boolean.TRUE.equals(getProperty(ARCHIVED));
	}

	public IContributorHandle[] getMembers() {
		return getListProperty(MEMBERS).toArray(new IContributorHandle[0]);
	}

	public boolean hasMember(IContributorHandle contributor) {
		for (IContributorHandle member : getMembers())
			if (member.sameItemId(contributor))
				return true;
		return false;
	}

	public ITeamAreaHierarchy getTeamAreaHierarchy() {
		return getTeamAreaHierarchySnapshot();
	}

	@SuppressWarnings("unchecked")
	public ITeamAreaHierarchy getTeamAreaHierarchySnapshot() {
		Map<UUID, ITeamAreaHandle> parents = (Map<UUID, ITeamAreaHandle>) getProperty(TEAM_AREA_PARENTS);
		return new TeamAreaHierarchy(getTeamAreas(), parents);
	}

	public List<ITeamAreaHandle> getTeamAreas() {
		return getListProperty(TEAM_AREAS);
	}

	public boolean isInitialized() {
		return getProperty(PROCESS_SPECIFICATION) != null;
	}

	public IDevelopmentLineHandle getProjectDevelopmentLine() {
		return (IDevelopmentLineHandle) getProperty(PROJECT_DEVELOPMENT_LINE);
	}

	public List<IDevelopmentLineHandle> getDevelopmentLines() {
		return getListProperty(DEVELOPMENT_LINES);
	}

	public String getProcessSpecification() {
		return (String) getProperty(PROCESS_SPECIFICATION);
	}

	/** Project links (connections to projects of other tools); the data file declares none. */
	public static final String PROJECT_LINKS = "projectLinks"; //$NON-NLS-1$

	public com.ibm.team.repository.common.IAuditableHandle[] getProjectLinks() {
		return getListProperty(PROJECT_LINKS).toArray(new com.ibm.team.repository.common.IAuditableHandle[0]);
	}
}
