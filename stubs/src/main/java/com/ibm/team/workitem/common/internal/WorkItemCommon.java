// Stand-in for the team platform's work item common (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal;

import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import team.platform.stubs.internal.Enumeration;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import team.platform.stubs.internal.AuditableClient;
import team.platform.stubs.internal.ProcessConfiguration;
import team.platform.stubs.internal.ProjectArea;
import team.platform.stubs.internal.WorkItemType;
import team.platform.stubs.internal.WorkflowInfo;

public class WorkItemCommon implements com.ibm.team.workitem.common.IWorkItemCommon {

	/*
	 * Stand-in: attributes are the repository's Attribute items of the project area; work item
	 * types, workflows and their bindings are read from the project area's process specification
	 * (see team.platform.stubs.internal.WorkItemType and WorkflowInfo for the XML they read).
	 */
	protected final TeamRepository fRepository;

	public WorkItemCommon(TeamRepository repository) {
		fRepository = repository;
	}

	public IAuditableCommon getAuditableCommon() {
		return (IAuditableCommon) fRepository.getClientLibrary(IAuditableCommon.class);
	}

	public List<IAttribute> findAttributes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IAttribute> result = new ArrayList<IAttribute>();
		java.util.Set<String> ids = new java.util.HashSet<String>();
		for (IAttribute attribute : fRepository.store().<IAttribute> all(team.platform.stubs.internal.Attribute.ITEM_TYPE))
			if (attribute.getProjectArea().sameItemId(projectArea)) {
				ids.add(attribute.getIdentifier());
				result.add(attribute);
			}
		// the custom attributes that the process configuration as saved declares (customAttributes data) and that have no attribute item yet get one
		Element types = ProcessConfiguration.configurationData(specification(projectArea), "com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
		for (Element group : ProcessConfiguration.children(types, "customAttributes")) //$NON-NLS-1$
			for (Element custom : ProcessConfiguration.children(group, "customAttribute")) //$NON-NLS-1$
				if (ids.add(custom.getAttribute("id"))) //$NON-NLS-1$
					result.add(declaredAttribute(projectArea, custom));
		return result;
	}

	/** The attribute item of a custom attribute of the configuration: made once, under an id from the project area's and the attribute's. */
	private IAttribute declaredAttribute(IProjectAreaHandle projectArea, Element custom) throws TeamRepositoryException {
		com.ibm.team.repository.common.UUID itemId = com.ibm.team.repository.common.UUID.valueOf("_" + projectArea.getItemId().getUuidValue() + "." + custom.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		synchronized (fRepository.store()) {
			if (fRepository.store().current(itemId) != null)
				return (IAttribute) fRepository.store().current(itemId);
			com.ibm.team.repository.common.model.Auditable attribute = (com.ibm.team.repository.common.model.Auditable) team.platform.stubs.internal.Attribute.ITEM_TYPE.createItem(fRepository);
			attribute.initHandle(team.platform.stubs.internal.Attribute.ITEM_TYPE, itemId, null, fRepository);
			attribute.setProperty(team.platform.stubs.internal.Attribute.IDENTIFIER, custom.getAttribute("id")); //$NON-NLS-1$
			attribute.setProperty(team.platform.stubs.internal.Attribute.DISPLAY_NAME, custom.hasAttribute("name") ? custom.getAttribute("name") : custom.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			attribute.setProperty(team.platform.stubs.internal.Attribute.ATTRIBUTE_TYPE, custom.getAttribute("type")); //$NON-NLS-1$
			attribute.setProperty(team.platform.stubs.internal.Attribute.PROJECT_AREA, fRepository.store().fetch(projectArea).getItemHandle());
			attribute.setProperty(team.platform.stubs.internal.Attribute.READ_ONLY, Boolean.parseBoolean(custom.getAttribute("readOnly"))); //$NON-NLS-1$
			return (IAttribute) fRepository.store().save(attribute);
		}
	}

	public List<IAttributeHandle> findBuiltInAttributes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IAttributeHandle> result = new ArrayList<IAttributeHandle>();
		for (IAttribute attribute : findAttributes(projectArea, monitor))
			if (attribute.isBuiltIn())
				result.add(attribute);
		return result;
	}

	public IAttribute findAttribute(IProjectAreaHandle projectArea, String identifier, IProgressMonitor monitor) throws TeamRepositoryException {
		for (IAttribute attribute : findAttributes(projectArea, monitor))
			if (attribute.getIdentifier().equals(identifier))
				return attribute;
		return null;
	}

	public List<IWorkItemType> findWorkItemTypes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IWorkItemType> result = new ArrayList<IWorkItemType>();
		Element data = ProcessConfiguration.configurationData(specification(projectArea), "com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
		for (Element type : ProcessConfiguration.children(data, "type")) //$NON-NLS-1$
			result.add(new WorkItemType((IProjectAreaHandle) ((IProjectArea) fRepository.store().fetch(projectArea)).getItemHandle(), type));
		return result;
	}

	public IWorkItemType findWorkItemType(IProjectAreaHandle projectArea, String identifier, IProgressMonitor monitor) throws TeamRepositoryException {
		for (IWorkItemType type : findWorkItemTypes(projectArea, monitor))
			if (type.getIdentifier().equals(identifier))
				return type;
		return null;
	}

	public IWorkItemType findCachedWorkItemType(IProjectAreaHandle projectArea, String identifier) {
		try {
			return findWorkItemType(projectArea, identifier, null);
		} catch (TeamRepositoryException e) {
			return null;
		}
	}

	/** The workflow bound to the category of the work item's type (workflowBinding data). */
	public IWorkflowInfo findWorkflowInfo(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemType type = findWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType(), monitor);
		if (type == null)
			return null;
		Document spec = specification(workItem.getProjectArea());
		String workflowId = null;
		Element bindings = ProcessConfiguration.configurationData(spec, "com.ibm.team.workitem.configuration.workflowBinding"); //$NON-NLS-1$
		for (Element binding : ProcessConfiguration.children(bindings, "workItemCategoryBinding")) //$NON-NLS-1$
			if (type.getCategory().equals(binding.getAttribute("workItemCategoryId"))) //$NON-NLS-1$
				workflowId = binding.getAttribute("workflowId"); //$NON-NLS-1$
		Element workflows = ProcessConfiguration.configurationData(spec, "com.ibm.team.workitem.configuration.workflow"); //$NON-NLS-1$
		for (Element definition : ProcessConfiguration.children(workflows, "workflowDefinition")) //$NON-NLS-1$
			if (definition.getAttribute("id").equals(workflowId)) //$NON-NLS-1$
				return new WorkflowInfo(definition);
		return null;
	}

	/** The team area whose categories hold the work item's category, else the project area. */
	public IProcessAreaHandle findProcessArea(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		if (workItem.getCategory() != null) {
			ICategory category = (ICategory) fRepository.store().current(workItem.getCategory().getItemId());
			while (category != null) {
				for (ITeamAreaHandle teamArea : category.getTeamAreas())
					return teamArea;
				category = parent(category);
			}
		}
		return workItem.getProjectArea();
	}

	public String resolveHierarchicalName(ICategoryHandle category, IProgressMonitor monitor) throws TeamRepositoryException {
		String path = ((ICategory) fRepository.store().fetch(category)).getCategoryId().getInternalRepresentation();
		return path.length() <= 1 ? "" : path.substring(1, path.length() - 1); //$NON-NLS-1$
	}

	private ICategory parent(ICategory category) {
		if (category.getParentId2() == null)
			return null;
		for (ICategory c : fRepository.store().<ICategory> all(ICategory.ITEM_TYPE))
			if (c.getProjectArea().sameItemId(category.getProjectArea()) && c.getCategoryId().equals(category.getParentId2()))
				return c;
		return null;
	}

	/** The project area's process specification, parsed. */
	protected Document specification(IProjectAreaHandle projectArea) throws TeamRepositoryException {
		return ProcessConfiguration.parse(((ProjectArea) fRepository.store().fetch(projectArea)).getProcessSpecification());
	}

	public <T extends ILiteral> IEnumeration<T> resolveEnumeration(IAttribute attribute, IProgressMonitor monitor) throws TeamRepositoryException {
		return enumeration(attribute.getProjectArea(), attribute.getAttributeType());
	}

	/** The enumeration of the given attribute type (of an enumeration list type: the one it contains) in the project area's specification, or null. */
	protected <T extends ILiteral> IEnumeration<T> enumeration(IProjectAreaHandle projectArea, String attributeType) throws TeamRepositoryException {
		Element data = ProcessConfiguration.configurationData(specification(projectArea), Enumeration.ENUMERATIONS);
		String enumerationId = com.ibm.team.workitem.common.model.AttributeTypes.isEnumerationListAttributeType(attributeType) ? com.ibm.team.workitem.common.model.AttributeTypes.getContainedType(attributeType) : attributeType;
		for (Element e : ProcessConfiguration.children(data, "enumeration")) //$NON-NLS-1$
			if (e.getAttribute("attributeTypeId").equals(enumerationId)) //$NON-NLS-1$
				return new Enumeration<T>(e);
		return null;
	}

	/** The repository this client library works on. */
	public com.ibm.team.repository.client.ITeamRepository getTeamRepository() {
		return fRepository;
	}

	/** The development line of the project area, or null when it has none. */
	public com.ibm.team.process.common.IDevelopmentLine findDevelopmentLine(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		com.ibm.team.process.common.IProjectArea area = (com.ibm.team.process.common.IProjectArea) fRepository.store().fetch(projectArea);
		return area.getProjectDevelopmentLine() == null ? null : (com.ibm.team.process.common.IDevelopmentLine) fRepository.store().fetch(area.getProjectDevelopmentLine());
	}

	/** The parsed process specification of the project area (for the stand-in's readers of configuration data). */
	public Document specificationOf(IProjectAreaHandle projectArea) throws TeamRepositoryException {
		return specification(projectArea);
	}

	/** The editor presentation of the work item (its type's) for the target (null: the work item editor). */
	public com.ibm.team.workitem.common.internal.presentations.EditorPresentation getEditorPresentation(String targetId, IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		return getEditorPresentation(targetId, workItem.getProjectArea(), workItem.getWorkItemType(), monitor);
	}

	/**
	 * The editor presentation bound to the work item type for the target (workitemTypeEditorIdBinding
	 * elements with that target attribute, none for the work item editor) in the project area's
	 * specification; without a binding the default one (com.ibm.team.workitem.editor.default, or the
	 * target itself).
	 */
	public com.ibm.team.workitem.common.internal.presentations.EditorPresentation getEditorPresentation(String targetId, IProjectAreaHandle projectArea, String workItemType, IProgressMonitor monitor) throws TeamRepositoryException {
		Document spec = specification(projectArea);
		String editorId = targetId != null ? targetId : "com.ibm.team.workitem.editor.default"; //$NON-NLS-1$
		Element bindings = ProcessConfiguration.configurationData(spec, "com.ibm.team.workitem.editor.configuration.workitemTypeEditorIdBinding"); //$NON-NLS-1$
		for (Element binding : ProcessConfiguration.children(bindings, "workitemTypeEditorIdBinding")) { //$NON-NLS-1$
			String target = binding.getAttribute("target"); //$NON-NLS-1$
			if (binding.getAttribute("workitemType").equals(workItemType) && (targetId == null ? target.length() == 0 : targetId.equals(target))) //$NON-NLS-1$
				editorId = binding.getAttribute("editorId"); //$NON-NLS-1$
		}
		java.util.Map<String, java.util.List<com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor>> presentations = new java.util.HashMap<String, java.util.List<com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor>>();
		java.util.Map<String, String> tabLayouts = new java.util.HashMap<String, String>();
		Element data = ProcessConfiguration.configurationData(spec, "com.ibm.team.workitem.editor.configuration.presentations"); //$NON-NLS-1$
		if (data != null) {
			com.ibm.team.workitem.common.internal.presentations.EditorPresentationManager.readPresentations(new com.ibm.team.process.common.ModelElement(data).getChildElements(), presentations, tabLayouts,
					new java.util.ArrayList<String>(), new java.util.ArrayList<String>(), new java.util.ArrayList<String>());
		}
		return new com.ibm.team.workitem.common.internal.presentations.EditorPresentation(editorId, presentations, tabLayouts);
	}

	/** Whether the server runs process scripts (attribute customization scripts): the server setting workitem.allowProcessScripts, off by default. */
	public boolean allowProcessScripts(IProgressMonitor monitor) throws TeamRepositoryException {
		return Boolean.parseBoolean(System.getProperty("workitem.allowProcessScripts", "false")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The enumeration with the id (its attribute type id) in the project area's specification, or null. */
	public <T extends ILiteral> IEnumeration<T> internalResolveEnumeration(IProjectAreaHandle projectArea, String enumerationId, IProgressMonitor monitor) throws TeamRepositoryException {
		return enumeration(projectArea, enumerationId);
	}

	/**
	 * The work item types bound to the OSLC type: the typeBinding elements (oslcTypeId,
	 * workItemTypeId) of configuration id="com.ibm.team.workitem.configuration.oslc.types" in
	 * configuration-data id="com.ibm.team.workitem.configuration" (the type binding editor's data).
	 */
	@Override
	public WorkItemConfiguration getWorkItemConfiguration() {
		return (projectArea, oslcType, monitor) -> {
			List<String> types = new ArrayList<String>();
			for (Element configuration : ProcessConfiguration.children(ProcessConfiguration.configurationData(specification(projectArea), "com.ibm.team.workitem.configuration"), "configuration")) //$NON-NLS-1$ //$NON-NLS-2$
				if ("com.ibm.team.workitem.configuration.oslc.types".equals(configuration.getAttribute("id"))) //$NON-NLS-1$ //$NON-NLS-2$
					for (Element binding : ProcessConfiguration.children(configuration, null))
						if (oslcType.equals(binding.getAttribute("oslcTypeId")) && !binding.getAttribute("workItemTypeId").trim().isEmpty()) //$NON-NLS-1$ //$NON-NLS-2$
							types.add(binding.getAttribute("workItemTypeId")); //$NON-NLS-1$
			return types.toArray(new String[types.size()]);
		};
	}

	/** The editor presentation of the work item's type for the editor (no target). */
	public com.ibm.team.workitem.common.internal.presentations.EditorPresentation getEditorPresentation(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		return getEditorPresentation(null, workItem, monitor);
	}
}
