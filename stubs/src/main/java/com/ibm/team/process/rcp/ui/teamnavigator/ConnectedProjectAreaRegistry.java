// Stand-in for the team platform's connected project area registry (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.rcp.ui.teamnavigator;

public class ConnectedProjectAreaRegistry {

    // Stand-in: the stand-in repository is always connected to all its project areas.
    private static final ConnectedProjectAreaRegistry DEFAULT = new ConnectedProjectAreaRegistry();

    public static ConnectedProjectAreaRegistry getDefault() {
        return DEFAULT;
    }

    /** The project areas of the repository that are not archived. */
    public java.util.List<com.ibm.team.process.common.IProjectAreaHandle> getConnectedProjectAreas(com.ibm.team.repository.client.ITeamRepository repository) {
        java.util.List<com.ibm.team.process.common.IProjectAreaHandle> result = new java.util.ArrayList<com.ibm.team.process.common.IProjectAreaHandle>();
        for (Object o : ((com.ibm.team.repository.client.internal.TeamRepository) repository).store().all(com.ibm.team.process.common.IProjectArea.ITEM_TYPE)) {
            com.ibm.team.process.common.IProjectArea area = (com.ibm.team.process.common.IProjectArea) o;
            if (!area.isArchived())
                result.add((com.ibm.team.process.common.IProjectAreaHandle) area.getItemHandle());
        }
        return result;
    }

    /** The team areas of the project area that the logged-in user is a member of. */
    public java.util.List<com.ibm.team.process.common.ITeamAreaHandle> getSelectedTeamAreas(com.ibm.team.process.common.IProjectAreaHandle projectArea) {
        java.util.List<com.ibm.team.process.common.ITeamAreaHandle> result = new java.util.ArrayList<com.ibm.team.process.common.ITeamAreaHandle>();
        Object origin = projectArea.getOrigin();
        if (!(origin instanceof com.ibm.team.repository.client.internal.TeamRepository))
            return result;
        com.ibm.team.repository.client.internal.TeamRepository repository = (com.ibm.team.repository.client.internal.TeamRepository) origin;
        com.ibm.team.repository.common.IContributor user = repository.loggedInContributor();
        for (Object o : repository.store().all(com.ibm.team.process.common.ITeamArea.ITEM_TYPE)) {
            com.ibm.team.process.common.ITeamArea area = (com.ibm.team.process.common.ITeamArea) o;
            if (area.getProjectArea().sameItemId(projectArea) && user != null && area.hasMember(user))
                result.add((com.ibm.team.process.common.ITeamAreaHandle) area.getItemHandle());
        }
        return result;
    }

    /** The project areas of the repository, with the archived ones when includeArchived. */
    public java.util.List<com.ibm.team.process.common.IProjectAreaHandle> getConnectedProjectAreas(com.ibm.team.repository.client.ITeamRepository repository, boolean includeArchived) {
        if (!includeArchived)
            return getConnectedProjectAreas(repository);
        java.util.List<com.ibm.team.process.common.IProjectAreaHandle> result = new java.util.ArrayList<com.ibm.team.process.common.IProjectAreaHandle>();
        for (Object o : ((com.ibm.team.repository.client.internal.TeamRepository) repository).store().all(com.ibm.team.process.common.IProjectArea.ITEM_TYPE))
            result.add((com.ibm.team.process.common.IProjectAreaHandle) ((com.ibm.team.process.common.IProjectArea) o).getItemHandle());
        return result;
    }

    /** The name the project area is shown with (the stand-in keeps no names of its own: the area's name). */
    public String getProjectAreaName(com.ibm.team.process.common.IProjectArea projectArea) {
        return projectArea.getName();
    }
}
