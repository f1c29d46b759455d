/*
 * Value object that pairs a role id with the RoleSource it is resolved against. The factory
 * methods build one of the three source kinds, and only the specific-team kind carries a
 * TeamAreaPath. equals and hashCode cover both fields and allow either to be null, so equal
 * instances collapse in sets and maps.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

/**
 * Describes a role in the ValueSet for a scripted value set.
 */
class ValueSetRole {
	private final String fRoleId;
	private final RoleSource fSource;
	
	public ValueSetRole(String role, RoleSource source) {
		fRoleId = role;
		fSource = source;
	}
	
	public static ValueSetRole forCurrentProjectArea(String roleId) {
		return new ValueSetRole(roleId, new RoleSource(RoleSource.Type.CURRENT_PROJECT_AREA, null));
	}
	
	public static ValueSetRole forCurrentTeamArea(String roleId) {
		return new ValueSetRole(roleId, new RoleSource(RoleSource.Type.CURRENT_TEAM_AREA, null));
	}
	
	public static ValueSetRole forSpecificTeamArea(String roleId, TeamAreaPath teamPath) {
		return new ValueSetRole(roleId, new RoleSource(RoleSource.Type.SPECIFIC_TEAM_AREA, teamPath));
	}
	
	public String getRoleId() {
		return fRoleId;
	}
	
	public RoleSource getSource() {
		return fSource;
	}
	
	@Override
	public String toString() {
		// String.valueOf lets a null id print as "null" instead of throwing.
		return new StringBuilder(String.valueOf(fRoleId)).append(" ").append(fSource).toString();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fRoleId == null) ? 0 : fRoleId.hashCode());
		result = prime * result + ((fSource == null) ? 0 : fSource.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same class, so an instance of a subclass never equals a ValueSetRole.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ValueSetRole other = (ValueSetRole) obj;
		if (fRoleId == null) {
			if (other.fRoleId != null) {
				return false;
			}
		} else if (!fRoleId.equals(other.fRoleId)) {
			return false;
		}
		if (fSource == null) {
			if (other.fSource != null) {
				return false;
			}
		} else if (!fSource.equals(other.fSource)) {
			return false;
		}
		return true;
	}
}
