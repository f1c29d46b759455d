// Stand-in for the team platform's team area hierarchy of a project area, built from the project area's parent map.
package team.platform.stubs.internal;

import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.common.UUID;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeamAreaHierarchy implements ITeamAreaHierarchy {

	private final List<ITeamAreaHandle> fTeamAreas;
	private final Map<UUID, ITeamAreaHandle> fParents;

	public TeamAreaHierarchy(List<ITeamAreaHandle> teamAreas, Map<UUID, ITeamAreaHandle> parents) {
		fTeamAreas = teamAreas;
		fParents = parents == null ? Collections.<UUID, ITeamAreaHandle> emptyMap() : parents;
	}

	public Set<ITeamAreaHandle> getRoots() {
		Set<ITeamAreaHandle> roots = new LinkedHashSet<ITeamAreaHandle>();
		for (ITeamAreaHandle t : fTeamAreas)
			if (fParents.get(t.getItemId()) == null)
				roots.add(t);
		return roots;
	}

	public Set<ITeamAreaHandle> getChildren(ITeamAreaHandle teamArea) {
		Set<ITeamAreaHandle> children = new LinkedHashSet<ITeamAreaHandle>();
		for (ITeamAreaHandle t : fTeamAreas) {
			ITeamAreaHandle parent = fParents.get(t.getItemId());
			if (parent != null && parent.sameItemId(teamArea))
				children.add(t);
		}
		return children;
	}

	public ITeamAreaHandle getParent(ITeamAreaHandle teamArea) {
		return fParents.get(teamArea.getItemId());
	}

	public Set<ITeamAreaHandle> getTeamAreas() {
		return new LinkedHashSet<ITeamAreaHandle>(fTeamAreas);
	}
}
