// Stand-in for the team platform's abstract dynamic action provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

public abstract class AbstractDynamicActionProvider {

    /*
     * Stand-in host protocol: the process configuration editor that shows a provider's actions
     * calls init with its working copy, then computeActions for an action path (e.g.
     * "createliteral").
     */
    private com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy fProcessContainer;

    public void init(com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy processContainer) {
        fProcessContainer = processContainer;
    }

    /** The actions the provider offers under the path; none for a path it does not know. */
    public abstract DynamicAction[] computeActions(org.eclipse.core.runtime.IPath path, org.eclipse.core.runtime.IProgressMonitor monitor)
            throws com.ibm.team.repository.common.TeamRepositoryException;

    /** The working copy of the process being edited. */
    public com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy getProcessContainer() {
        return fProcessContainer;
    }

    /** The repository of the process being edited. */
    public com.ibm.team.repository.client.ITeamRepository getTeamRepository() {
        return (com.ibm.team.repository.client.ITeamRepository) fProcessContainer.getUnderlyingProcessItem().getOrigin();
    }

    /** An action offered by a provider. */
    public static class DynamicAction {

        private final AbstractDynamicActionProvider fProvider;
        private final String fId;
        private final String fName;
        private final String fDescription;

        public DynamicAction(AbstractDynamicActionProvider provider, String id, String name, String description) {
            fProvider = provider;
            fId = id;
            fName = name;
            fDescription = description;
        }

        public AbstractDynamicActionProvider getProvider() {
            return fProvider;
        }

        public String getId() {
            return fId;
        }

        public String getName() {
            return fName;
        }

        public String getDescription() {
            return fDescription;
        }
    }
}
