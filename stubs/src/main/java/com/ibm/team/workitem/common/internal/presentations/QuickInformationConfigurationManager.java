// Stand-in for the team platform's quick information configuration manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.presentations;

public class QuickInformationConfigurationManager {
    /**
     * One presentation of a quick information configuration: its kind (the quickinformationPresentation
     * contribution that shows it, or "Hidden"), its title and its properties (e.g. the end point it
     * lists).
     */
    public static class QuickInformationConfigurationEntry {

        /** The display name of the "Hidden" kind (the presentations that are not shown). */
        public static final String HIDDEN_DISPLAY_NAME = "Hidden"; //$NON-NLS-1$

        private final String fKind;
        private final String fTitle;
        private final java.util.Map<String, String> fProperties;

        public QuickInformationConfigurationEntry(String kind, String title, java.util.Map<String, String> properties) {
            fKind = kind;
            fTitle = title;
            fProperties = properties;
        }

        public String getKind() {
            return fKind;
        }

        public String getTitle() {
            return fTitle;
        }

        /** The property's value, or null. */
        public String getProperty(String key) {
            return fProperties.get(key);
        }
    }

    /**
     * The entries of the quick information configuration with the id, from the configuration data
     * com.ibm.team.workitem.editor.configuration.quickinformationconfiguration (children
     * quickinformationConfiguration id &gt; presentation kind title &gt; property key value); empty
     * when there is no such configuration.
     */
    public static java.util.List<QuickInformationConfigurationEntry> getEntries(com.ibm.team.process.common.ModelElement configurationData, String id) {
        java.util.List<QuickInformationConfigurationEntry> entries = new java.util.ArrayList<QuickInformationConfigurationEntry>();
        if (configurationData == null)
            return entries;
        for (com.ibm.team.process.common.ModelElement configuration : configurationData.getChildElements()) {
            if (!"quickinformationConfiguration".equals(configuration.getName()) || !String.valueOf(id).equals(configuration.getAttribute("id"))) //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            for (com.ibm.team.process.common.ModelElement presentation : configuration.getChildElements()) {
                String kind = presentation.getAttribute("kind"); //$NON-NLS-1$
                if (kind == null || kind.trim().isEmpty())
                    continue;
                java.util.Map<String, String> properties = new java.util.LinkedHashMap<String, String>();
                for (com.ibm.team.process.common.ModelElement property : presentation.getChildElements())
                    if (property.getAttribute("key") != null) //$NON-NLS-1$
                        properties.put(property.getAttribute("key"), property.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
                entries.add(new QuickInformationConfigurationEntry(kind, presentation.getAttribute("title"), properties)); //$NON-NLS-1$
            }
        }
        return entries;
    }

    /**
     * The end point a combined id names: "link type id/end point id", "link type id/source" or
     * "/target", or "link type id/" for the one end of a symmetric link type. Among the given end
     * points (e.g. those a work item has references at) first, else among the end points of the
     * registered link types; null when there is none.
     */
    public static com.ibm.team.links.common.registry.IEndPointDescriptor findEndpointDescriptor(java.util.List<com.ibm.team.links.common.registry.IEndPointDescriptor> endPoints, String combinedId) {
        if (combinedId == null || !combinedId.contains("/")) //$NON-NLS-1$
            return null;
        java.util.List<com.ibm.team.links.common.registry.IEndPointDescriptor> candidates = new java.util.ArrayList<com.ibm.team.links.common.registry.IEndPointDescriptor>(endPoints);
        for (com.ibm.team.links.common.registry.ILinkType type : com.ibm.team.links.common.registry.ILinkTypeRegistry.INSTANCE.allEntries()) {
            candidates.add(type.getTargetEndPointDescriptor());
            candidates.add(type.getSourceEndPointDescriptor());
        }
        String linkType = combinedId.substring(0, combinedId.indexOf('/'));
        String end = combinedId.substring(combinedId.indexOf('/') + 1);
        for (com.ibm.team.links.common.registry.IEndPointDescriptor endPoint : candidates) {
            com.ibm.team.links.common.registry.ILinkType type = endPoint.getLinkType();
            if (!type.getLinkTypeId().equals(linkType))
                continue;
            boolean symmetric = type.getSourceEndPointDescriptor().getId().equals(type.getTargetEndPointDescriptor().getId());
            if (end.isEmpty() ? symmetric : end.equals(endPoint.getId()) || end.equals(endPoint.isSource() ? "source" : "target")) //$NON-NLS-1$ //$NON-NLS-2$
                return endPoint;
        }
        return null;
    }


    private final com.ibm.team.workitem.client.IAuditableClient fAuditableClient;

    /** Reads the quick information configurations of project areas through the client. */
    public QuickInformationConfigurationManager(com.ibm.team.workitem.client.IAuditableClient auditableClient) {
        fAuditableClient = auditableClient;
    }

    /** The configuration data com.ibm.team.workitem.editor.configuration.quickinformationconfiguration of the project area, or null. */
    private com.ibm.team.process.common.ModelElement getConfigurationData(com.ibm.team.process.common.IProjectAreaHandle projectArea, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
        Object area = fAuditableClient.resolveAuditable(projectArea, com.ibm.team.workitem.common.model.ItemProfile.PROJECT_AREA_FULL, monitor);
        if (!(area instanceof team.platform.stubs.internal.ProjectArea))
            return null;
        org.w3c.dom.Element data = team.platform.stubs.internal.ProcessConfiguration.configurationData(
                team.platform.stubs.internal.ProcessConfiguration.parse(((team.platform.stubs.internal.ProjectArea) area).getProcessSpecification()),
                "com.ibm.team.workitem.editor.configuration.quickinformationconfiguration"); //$NON-NLS-1$
        return data == null ? null : new com.ibm.team.process.common.ModelElement(data);
    }

    /** The entries of the project area's quick information configuration with the id (see getEntries(ModelElement, String)). */
    public java.util.List<QuickInformationConfigurationEntry> getEntries(com.ibm.team.process.common.IProjectAreaHandle projectArea, String id, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
        return getEntries(getConfigurationData(projectArea, monitor), id);
    }

    /** The ids of the project area's quick information configurations. */
    public java.util.List<String> getQuickinformationConfigurationIds(com.ibm.team.process.common.IProjectAreaHandle projectArea, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
        java.util.List<String> ids = new java.util.ArrayList<String>();
        com.ibm.team.process.common.ModelElement data = getConfigurationData(projectArea, monitor);
        if (data != null) {
            for (com.ibm.team.process.common.ModelElement configuration : data.getChildElements())
                if ("quickinformationConfiguration".equals(configuration.getName()) && configuration.getAttribute("id") != null) //$NON-NLS-1$ //$NON-NLS-2$
                    ids.add(configuration.getAttribute("id")); //$NON-NLS-1$
        }
        return ids;
    }
}
