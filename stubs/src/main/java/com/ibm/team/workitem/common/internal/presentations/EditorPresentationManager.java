// Stand-in for the team platform's editor presentation manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.presentations;

public class EditorPresentationManager {

	// Stand-in: the targets of editor id bindings: the work item editor (no target) and the
	// section shown when a work item is created in place (target com.ibm.team.workitem.editor.lightweight).
	private static final java.util.List<com.ibm.team.workitem.common.internal.BindingTarget> BINDING_TARGETS = java.util.Collections.unmodifiableList(java.util.Arrays.asList(
			new com.ibm.team.workitem.common.internal.BindingTarget(null, "editor", "Editor:", "The editor presentation of work items of this type"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new com.ibm.team.workitem.common.internal.BindingTarget("com.ibm.team.workitem.editor.lightweight", "section", "Inline creation section:", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"The section shown when a work item of this type is created in place"))); //$NON-NLS-1$

	public static java.util.List<com.ibm.team.workitem.common.internal.BindingTarget> getBindingTargets() {
		return BINDING_TARGETS;
	}

	/**
	 * Reads the children of the presentations configuration: an editor element maps its id to its
	 * tabs, a tab element its id to its sections (and its layout), a section element its id to its
	 * presentations. The ids of each kind are added to the lists.
	 */
	public static void readPresentations(com.ibm.team.process.common.ModelElement[] children, java.util.Map<String, java.util.List<AbstractPresentationDescriptor>> presentations,
			java.util.Map<String, String> tabLayouts, java.util.List<String> editorIds, java.util.List<String> tabIds, java.util.List<String> sectionIds) {
		for (com.ibm.team.process.common.ModelElement element : children) {
			String id = element.getAttribute("id"); //$NON-NLS-1$
			if (id == null)
				continue;
			java.util.List<AbstractPresentationDescriptor> list = new java.util.ArrayList<AbstractPresentationDescriptor>();
			if ("editor".equals(element.getName())) { //$NON-NLS-1$
				editorIds.add(id);
				for (com.ibm.team.process.common.ModelElement tab : element.getChildElements())
					if ("tab".equals(tab.getName()) && tab.getAttribute("tabId") != null) //$NON-NLS-1$ //$NON-NLS-2$
						list.add(new TabDescriptor(tab.getAttribute("tabId"), tab.getAttribute("title"), readProperties(tab))); //$NON-NLS-1$ //$NON-NLS-2$
			} else if ("tab".equals(element.getName())) { //$NON-NLS-1$
				tabIds.add(id);
				tabLayouts.put(id, element.getAttribute("layout")); //$NON-NLS-1$
				for (com.ibm.team.process.common.ModelElement section : element.getChildElements())
					if ("section".equals(section.getName()) && section.getAttribute("sectionId") != null) //$NON-NLS-1$ //$NON-NLS-2$
						list.add(new SectionDescriptor(section.getAttribute("sectionId"), section.getAttribute("title"), section.getAttribute("slot"), readProperties(section))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else if ("section".equals(element.getName())) { //$NON-NLS-1$
				sectionIds.add(id);
				for (com.ibm.team.process.common.ModelElement p : element.getChildElements()) {
					if (!"presentation".equals(p.getName())) //$NON-NLS-1$
						continue;
					String attributeId = p.getAttribute("attributeId"); //$NON-NLS-1$
					com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> attribute = null;
					if (attributeId != null)
						attribute = com.ibm.team.workitem.common.model.Identifier.create(com.ibm.team.workitem.common.model.IAttribute.class, attributeId);
					list.add(new PresentationDescriptor(id, p.getAttribute("id"), p.getAttribute("kind"), p.getAttribute("label"), p.getAttribute("description"), attribute, readProperties(p))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
			} else {
				continue;
			}
			presentations.put(id, list);
		}
	}

	private static java.util.Map<String, String> readProperties(com.ibm.team.process.common.ModelElement element) {
		java.util.Map<String, String> properties = new java.util.LinkedHashMap<String, String>();
		for (com.ibm.team.process.common.ModelElement p : element.getChildElements())
			if ("property".equals(p.getName()) && p.getAttribute("key") != null) //$NON-NLS-1$ //$NON-NLS-2$
				properties.put(p.getAttribute("key"), p.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
		return properties;
	}

	/** The property keys a presentation of the editor presentations configuration may have. */
	public static final String[] ALL_KEYS = { "hideIfEmpty", "hideIfCreation", "hideIfEndpointEmpty", "hideIfInState", "hideIfNoProjectLink", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"attributeDependency", "readonly", "noHeader", "labelVisible", "allowAnyValue", "numRows", "width", "small", "title", "text", "richText", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
			"itemType", "endpointId", "contributorAttributeId", "timestampMode", "warningMessage" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/** The property values offered for any key (the empty value included). */
	public static final String[] ALL_VALUES = { "true", "false", "" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final com.ibm.team.workitem.client.IAuditableClient fAuditableClient;

	/** Reads the editor presentations configurations of project areas through the client. */
	public EditorPresentationManager(com.ibm.team.workitem.client.IAuditableClient auditableClient) {
		fAuditableClient = auditableClient;
	}

	/** The ids of the editors, tabs and sections of the project area's editor presentations configuration (index 0, 1, 2). */
	private java.util.List<java.util.List<String>> readIds(com.ibm.team.process.common.IProjectAreaHandle projectArea, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		java.util.List<java.util.List<String>> ids = java.util.Arrays.asList(new java.util.ArrayList<String>(), new java.util.ArrayList<String>(), new java.util.ArrayList<String>());
		Object area = fAuditableClient.resolveAuditable(projectArea, com.ibm.team.workitem.common.model.ItemProfile.PROJECT_AREA_FULL, monitor);
		if (area instanceof team.platform.stubs.internal.ProjectArea) {
			org.w3c.dom.Element data = team.platform.stubs.internal.ProcessConfiguration.configurationData(
					team.platform.stubs.internal.ProcessConfiguration.parse(((team.platform.stubs.internal.ProjectArea) area).getProcessSpecification()),
					"com.ibm.team.workitem.editor.configuration.presentations"); //$NON-NLS-1$
			if (data != null)
				readPresentations(new com.ibm.team.process.common.ModelElement(data).getChildElements(), new java.util.HashMap<String, java.util.List<AbstractPresentationDescriptor>>(),
						new java.util.HashMap<String, String>(), ids.get(0), ids.get(1), ids.get(2));
		}
		return ids;
	}

	public java.util.List<String> getEditorIds(com.ibm.team.process.common.IProjectAreaHandle projectArea, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		return readIds(projectArea, monitor).get(0);
	}

	public java.util.List<String> getTabIds(com.ibm.team.process.common.IProjectAreaHandle projectArea, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		return readIds(projectArea, monitor).get(1);
	}

	public java.util.List<String> getSectionIds(com.ibm.team.process.common.IProjectAreaHandle projectArea, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		return readIds(projectArea, monitor).get(2);
	}
}
