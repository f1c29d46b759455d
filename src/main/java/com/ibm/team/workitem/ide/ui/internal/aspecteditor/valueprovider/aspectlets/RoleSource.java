package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

/**
 * Where the users of a role come from in a role based user value set: the work item's project
 * area, the work item's team area, or one chosen team area (only that one has a path).
 */
class RoleSource {

	enum Type {
		CURRENT_PROJECT_AREA, CURRENT_TEAM_AREA, SPECIFIC_TEAM_AREA
	}

	private final Type fType;
	private final TeamAreaPath fSpecificTeamAreaPath;

	public RoleSource(Type type, TeamAreaPath specificTeamAreaPath) {
		fType = type;
		fSpecificTeamAreaPath = specificTeamAreaPath;
	}

	public Type getType() {
		return fType;
	}

	/**
	 * The chosen team area for {@link Type#SPECIFIC_TEAM_AREA}, else null.
	 */
	public TeamAreaPath getSpecificTeamAreaPath() {
		return fSpecificTeamAreaPath;
	}

	@Override
	public String toString() {
		// Only a specific team area has a path to show after the type.
		return fSpecificTeamAreaPath == null ? String.valueOf(fType) : fType + " " + fSpecificTeamAreaPath; //$NON-NLS-1$
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals(), so equal sources have equal hashes.
		return 31 * (fType == null ? 0 : fType.hashCode()) + (fSpecificTeamAreaPath == null ? 0 : fSpecificTeamAreaPath.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass(), not instanceof: an instance of a subclass is never equal to a RoleSource.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		RoleSource other = (RoleSource) obj;
		return fType == other.fType && (fSpecificTeamAreaPath == null ? other.fSpecificTeamAreaPath == null : fSpecificTeamAreaPath.equals(other.fSpecificTeamAreaPath));
	}
}
