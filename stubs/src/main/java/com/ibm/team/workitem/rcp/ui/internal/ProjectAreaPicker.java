// Stand-in for the team platform's project area picker (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

public class ProjectAreaPicker {
    public static class ProjectAreaLabelProvider extends org.eclipse.jface.viewers.LabelProvider {

        private final java.util.Collection<?> fAmbiguous;

        /**
         * Labels project areas by name; those of the given collection (names that several
         * connected repositories have) also by their repository.
         */
        public ProjectAreaLabelProvider(java.util.Collection<?> ambiguous) {
            fAmbiguous = ambiguous;
        }

        @Override
        public String getText(Object element) {
            Object area = element;
            if (area instanceof com.ibm.team.repository.common.IItemHandle && !(area instanceof com.ibm.team.process.common.IProjectArea)
                    && ((com.ibm.team.repository.common.IItemHandle) area).getOrigin() instanceof com.ibm.team.repository.client.internal.TeamRepository)
                area = ((com.ibm.team.repository.client.internal.TeamRepository) ((com.ibm.team.repository.common.IItemHandle) area).getOrigin()).store().current(((com.ibm.team.repository.common.IItemHandle) area).getItemId());
            if (!(area instanceof com.ibm.team.process.common.IProjectArea))
                return super.getText(element);
            String name = ((com.ibm.team.process.common.IProjectArea) area).getName();
            if (fAmbiguous.contains(element) && ((com.ibm.team.process.common.IProjectArea) area).getOrigin() instanceof com.ibm.team.repository.client.ITeamRepository)
                return name + " (" + ((com.ibm.team.repository.client.ITeamRepository) ((com.ibm.team.process.common.IProjectArea) area).getOrigin()).getRepositoryURI() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            return name;
        }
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

    /** The name of the project area, with its repository when another connected project area has the same name. */
    public static String getUnambiguousProjectName(java.util.List<com.ibm.team.process.common.IProjectAreaHandle> all, com.ibm.team.process.common.IProjectAreaHandle projectArea) {
        String name = null;
        int same = 0;
        for (com.ibm.team.process.common.IProjectAreaHandle handle : all) {
            if (handle.sameItemId(projectArea))
                name = ((com.ibm.team.process.common.IProjectArea) handle).getName();
        }
        if (name == null)
            return ""; //$NON-NLS-1$
        for (com.ibm.team.process.common.IProjectAreaHandle handle : all)
            if (name.equals(((com.ibm.team.process.common.IProjectArea) handle).getName()))
                same++;
        return same > 1 ? name + " (" + ((com.ibm.team.repository.client.ITeamRepository) projectArea.getOrigin()).getRepositoryURI() + ")" : name; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
