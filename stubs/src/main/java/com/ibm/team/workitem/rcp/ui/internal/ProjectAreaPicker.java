// Stand-in for the team platform's project area picker (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

public class ProjectAreaPicker {
    public static class ProjectAreaLabelProvider extends org.eclipse.jface.viewers.LabelProvider {
    }

    /** The project areas of all connected (loaded) repositories, without the archived ones unless asked for. */
    public static java.util.List<com.ibm.team.process.common.IProjectAreaHandle> getAllConnectedProjectAreas(boolean includeArchived) {
        java.util.List<com.ibm.team.process.common.IProjectAreaHandle> result = new java.util.ArrayList<com.ibm.team.process.common.IProjectAreaHandle>();
        for (com.ibm.team.repository.client.internal.TeamRepository repository : team.platform.stubs.internal.TeamRepositoryData.getRepositories())
            for (Object o : repository.store().all(com.ibm.team.process.common.IProjectArea.ITEM_TYPE)) {
                com.ibm.team.process.common.IProjectArea area = (com.ibm.team.process.common.IProjectArea) o;
                if (includeArchived || !area.isArchived())
                    result.add(area);
            }
        return result;
    }
}
