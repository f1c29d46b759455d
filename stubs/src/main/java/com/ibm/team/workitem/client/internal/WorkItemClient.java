// Stand-in for the team platform's work item client (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal;

import com.ibm.team.workitem.client.IWorkItemListener;
import team.platform.stubs.internal.ProcessConfiguration;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;

public class WorkItemClient extends com.ibm.team.workitem.common.internal.WorkItemCommon implements com.ibm.team.workitem.client.IWorkItemClient {

	// Stand-in: the work item client of the in-memory repository (see WorkItemCommon, WorkItemWorkingCopyManager).
	private final WorkItemWorkingCopyManager fWorkingCopyManager;

	public WorkItemClient(TeamRepository repository) {
		super(repository);
		fWorkingCopyManager = new WorkItemWorkingCopyManager(repository);
	}

	public IWorkItemWorkingCopyManager getWorkItemWorkingCopyManager() {
		return fWorkingCopyManager;
	}

	@SuppressWarnings("unchecked")
	public <T> T resolveWorkItem(IWorkItemHandle handle, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		// The profile and monitor are ignored here: the whole stored item comes back, where the
		// platform fetches only the properties the profile names.
		return (T) fRepository.store().fetch(handle);
	}

	public List<com.ibm.team.workitem.client.IDetailedStatus> deleteWorkItems(List<IWorkItemHandle> workItems, IProgressMonitor monitor) throws TeamRepositoryException {
		List<com.ibm.team.workitem.client.IDetailedStatus> result = new java.util.ArrayList<com.ibm.team.workitem.client.IDetailedStatus>();
		for (IWorkItemHandle workItem : workItems) {
			try {
				fRepository.store().delete(workItem);
				// the links to and from the work item go with it
				for (com.ibm.team.links.common.ILink link : team.platform.stubs.internal.Links.find(fRepository, workItem))
					fRepository.store().delete((team.platform.stubs.internal.Link) link);
				result.add(new com.ibm.team.workitem.client.DetailedStatus(org.eclipse.core.runtime.IStatus.OK, "team.platform.stubs", 0, "", null)); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (com.ibm.team.repository.common.ItemNotFoundException e) {
				result.add(com.ibm.team.workitem.client.DetailedStatus.createFromException(e.getMessage(), e));
			}
		}
		return result;
	}

	public IWorkItemWorkingCopyManager createWorkingCopyManager(String name, boolean ui) {
		return new WorkItemWorkingCopyManager(fRepository);
	}

	public <T extends ILiteral> IEnumeration<T> findCachedEnumeration(IAttribute attribute) {
		return findCachedEnumeration(attribute.getProjectArea(), attribute.getAttributeType());
	}

	public <T extends ILiteral> IEnumeration<T> findCachedEnumeration(IProjectAreaHandle projectArea, String enumerationTypeId) {
		try {
			return enumeration(projectArea, enumerationTypeId);
		} catch (TeamRepositoryException e) {
			return null;
		}
	}

	private final List<IWorkItemListener> fWorkItemListeners = new CopyOnWriteArrayList<IWorkItemListener>();

	public void addWorkItemListener(IWorkItemListener listener) {
		fWorkItemListeners.add(listener);
	}

	public void removeWorkItemListener(IWorkItemListener listener) {
		fWorkItemListeners.remove(listener);
	}

	/** Tells the work item listeners (called by the working copies when their work items change). */
	public void fireAttributeChanged(WorkItemChangeEvent event) {
		// the changed attributes that validators are bound to are validated first
		try {
			team.platform.stubs.internal.Validators.validate(event, specification(event.getWorkItem().getProjectArea()));
		} catch (TeamRepositoryException e) {
			// without the process configuration there is nothing to validate against
		}
		for (IWorkItemListener listener : fWorkItemListeners)
			listener.workItemAttributeChanged(event);
	}

	/** The enumeration with the given id in the project area's specification, or null. */
	public <T extends ILiteral> IEnumeration<T> internalResolveEnumeration(IProjectAreaHandle projectArea, String enumerationTypeId, IProgressMonitor monitor) throws TeamRepositoryException {
		return enumeration(projectArea, enumerationTypeId);
	}

	public com.ibm.team.workitem.common.model.IWorkItemReferences resolveWorkItemReferences(IWorkItemHandle workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		return new com.ibm.team.workitem.common.internal.model.WorkItemReferences(fRepository, workItem);
	}

	/**
	 * The history of the work item, oldest first: one entry per stored state, its modified date and
	 * modifier (the properties "modified" and "modifiedBy" of the state, else its creation date and
	 * creator), and an HTML table of the attributes the state changed; with includeLinks also the
	 * links (and attachments) that its save added and removed, which the repository keeps apart.
	 */
	public List<com.ibm.team.workitem.common.internal.rcp.dto.ChangeLogDTO> computeWorkItemHistory(com.ibm.team.workitem.common.model.IWorkItem workItem, boolean includeLinks, IProgressMonitor monitor) throws TeamRepositoryException {
		return history(workItem, null, includeLinks);
	}

	/** The entries of the states stored after the given one. */
	public List<com.ibm.team.workitem.common.internal.rcp.dto.ChangeLogDTO> computePartialWorkItemHistory(IWorkItemHandle workItem, com.ibm.team.repository.common.UUID from, IProgressMonitor monitor) throws TeamRepositoryException {
		return history(workItem, from, false);
	}

	/** Whether links to archived items are archived with them: a setting of the repository (workitem.autoLinkArchiving, default true). */
	public boolean isAutoLinkArchivingEnabled() {
		return Boolean.parseBoolean(System.getProperty("workitem.autoLinkArchiving", "true")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private List<com.ibm.team.workitem.common.internal.rcp.dto.ChangeLogDTO> history(IWorkItemHandle workItem, com.ibm.team.repository.common.UUID from, boolean includeLinks) throws TeamRepositoryException {
		List<com.ibm.team.workitem.common.internal.rcp.dto.ChangeLogDTO> result = new java.util.ArrayList<com.ibm.team.workitem.common.internal.rcp.dto.ChangeLogDTO>();
		com.ibm.team.repository.common.model.Auditable previous = null;
		boolean include = from == null;
		for (com.ibm.team.repository.common.model.Auditable state : fRepository.store().history(workItem.getItemId())) {
			if (include) {
				Object date = state.getProperty("modified"); //$NON-NLS-1$
				Object by = state.getProperty("modifiedBy"); //$NON-NLS-1$
				if (date == null)
					date = state.getProperty(com.ibm.team.workitem.common.model.IWorkItem.CREATION_DATE_PROPERTY);
				if (by == null)
					by = state.getProperty(com.ibm.team.workitem.common.model.IWorkItem.CREATOR_PROPERTY);
				result.add(new com.ibm.team.workitem.common.internal.rcp.dto.ChangeLogDTO(date instanceof java.util.Date ? (java.util.Date) date : new java.util.Date(),
						(com.ibm.team.repository.common.IContributorHandle) by, changes(previous, state, includeLinks)));
			}
			include |= state.getStateId().equals(from);
			previous = state;
		}
		return result;
	}

	/**
	 * A table of the attributes whose values, as the editor shows them, differ between the two
	 * states (all set ones for the first), each by its display name (the comments and approvals,
	 * which are no attributes, by those words, another property by its name; not the ids of the
	 * custom attributes, whose values have their own lines); of the comments, the new ones by their text.
	 * With includeLinks, a line for each link the save added or removed: the end point it shows under
	 * here (e.g. Related Work Items, Attachments) and the item it names, as new or old value.
	 */
	private String changes(com.ibm.team.repository.common.model.Auditable before, com.ibm.team.repository.common.model.Auditable after, boolean includeLinks) {
		java.util.Set<String> names = new java.util.TreeSet<String>(after.getProperties().keySet());
		if (before != null)
			names.addAll(before.getProperties().keySet());
		com.ibm.team.workitem.common.model.IWorkItem workItem = (com.ibm.team.workitem.common.model.IWorkItem) after;
		java.util.Map<String, IAttribute> attributes = new java.util.HashMap<String, IAttribute>();
		try {
			for (IAttribute attribute : findAttributes(workItem.getProjectArea(), null))
				attributes.put(attribute.getIdentifier(), attribute);
		} catch (TeamRepositoryException e) {
			// without the attributes the properties go by their names
		}
		StringBuilder html = new StringBuilder("<table class=\"changes\"><tr><th>Attribute</th><th>Old Value</th><th>New Value</th></tr>"); //$NON-NLS-1$
		for (String name : names) {
			if (name.equals("modified") || name.equals("modifiedBy") || name.equals(com.ibm.team.workitem.common.model.IWorkItem.CUSTOM_ATTRIBUTES_PROPERTY)) //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			Object oldValue = before == null ? null : before.getProperty(name);
			Object newValue = after.getProperty(name);
			if (name.equals(com.ibm.team.workitem.common.model.IWorkItem.COMMENTS_PROPERTY) && newValue instanceof java.util.Collection) {
				java.util.List<Object> added = new java.util.ArrayList<Object>((java.util.Collection<?>) newValue);
				if (oldValue instanceof java.util.Collection)
					added.removeAll((java.util.Collection<?>) oldValue);
				oldValue = null;
				newValue = added;
			}
			IAttribute attribute = attributes.get(name);
			String oldText = label(oldValue, attribute, workItem);
			String newText = label(newValue, attribute, workItem);
			if (oldText.equals(newText))
				continue;
			String label = attribute != null ? attribute.getDisplayName() : name.equals(com.ibm.team.workitem.common.model.IWorkItem.COMMENTS_PROPERTY) ? "Comments" //$NON-NLS-1$
					: name.equals(com.ibm.team.workitem.common.model.IWorkItem.APPROVALS_PROPERTY) || name.equals(com.ibm.team.workitem.common.model.IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY) ? "Approvals" : name; //$NON-NLS-1$
			html.append("<tr><td>").append(escape(label)).append("</td><td>").append(escape(oldText)) //$NON-NLS-1$ //$NON-NLS-2$
					.append("</td><td>").append(escape(newText)).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		List<List<com.ibm.team.links.common.ILink>> links = includeLinks ? fRepository.store().linksSaved(after.getStateId()) : java.util.Collections.<List<com.ibm.team.links.common.ILink>> emptyList();
		for (int removed = 0; removed < links.size(); removed++) {
			for (com.ibm.team.links.common.ILink link : links.get(removed)) {
				boolean source = team.platform.stubs.internal.Links.refersTo(link.getSourceRef(), after);
				com.ibm.team.links.common.registry.ILinkType type = com.ibm.team.links.common.registry.ILinkTypeRegistry.INSTANCE.getLinkType(link.getLinkTypeId());
				String end = (source ? type.getTargetEndPointDescriptor() : type.getSourceEndPointDescriptor()).getDisplayName();
				String other = linkEnd(source ? link.getTargetRef() : link.getSourceRef(), workItem);
				html.append("<tr><td>").append(escape(end)).append("</td><td>").append(escape(removed == 1 ? other : "")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						.append("</td><td>").append(escape(removed == 0 ? other : "")).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		return html.append("</table>").toString(); //$NON-NLS-1$
	}

	/** The item at the other end of a link: a work item or an attachment by its number and name, else by the link's comment or URI. */
	private String linkEnd(com.ibm.team.links.common.IReference reference, com.ibm.team.workitem.common.model.IWorkItem workItem) {
		if (reference instanceof com.ibm.team.links.common.IItemReference) {
			com.ibm.team.repository.common.IItemHandle handle = ((com.ibm.team.links.common.IItemReference) reference).getReferencedItem();
			com.ibm.team.repository.common.model.Auditable item = fRepository.store().current(handle.getItemId());
			if (item != null)
				return (item.getProperty("id") != null ? item.getProperty("id") + ": " : "") + label(handle, null, workItem); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else if (reference.getComment() == null && reference instanceof com.ibm.team.links.common.IURIReference) {
			return ((com.ibm.team.links.common.IURIReference) reference).getURI().toString();
		}
		return reference.getComment() == null ? "" : reference.getComment(); //$NON-NLS-1$
	}

	/**
	 * A value of the attribute as the editor shows it: a category by its path, the name (or
	 * summary, or label) of another item, the name the process configuration gives an identifier,
	 * a text without its markup, a comment by its text, a date in the editor's format, an approval
	 * by its name or approver and state; else the value's text.
	 */
	private String label(Object value, IAttribute attribute, com.ibm.team.workitem.common.model.IWorkItem workItem) {
		if (value instanceof com.ibm.team.repository.common.IItemHandle) {
			com.ibm.team.repository.common.model.Auditable item = fRepository.store().current(((com.ibm.team.repository.common.IItemHandle) value).getItemId());
			if (item instanceof com.ibm.team.workitem.common.model.ICategory && !((com.ibm.team.workitem.common.model.ICategory) item).isUnassigned()) // the root by its name, "Unassigned"
				return com.ibm.team.workitem.common.internal.util.CategoriesHelper.getHierarchicalName(((com.ibm.team.workitem.common.model.ICategory) item).getCategoryId());
			for (String property : new String[] { "name", "summary", "label" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (item != null && item.getProperty(property) != null)
					return label(item.getProperty(property), null, workItem);
			}
		}
		if (value instanceof java.util.Collection) {
			StringBuilder text = new StringBuilder();
			for (Object element : (java.util.Collection<?>) value)
				text.append(text.length() == 0 ? "" : ", ").append(label(element, attribute, workItem)); //$NON-NLS-1$ //$NON-NLS-2$
			return text.toString();
		}
		if (value instanceof com.ibm.team.foundation.common.text.XMLString)
			return ((com.ibm.team.foundation.common.text.XMLString) value).getPlainText();
		if (value instanceof com.ibm.team.workitem.common.model.IComment)
			return ((com.ibm.team.workitem.common.model.IComment) value).getHTMLContent().getPlainText();
		if (value instanceof java.util.Date)
			return com.ibm.icu.text.DateFormat.getDateTimeInstance(com.ibm.icu.text.DateFormat.MEDIUM, com.ibm.icu.text.DateFormat.SHORT).format((java.util.Date) value);
		if (value instanceof com.ibm.team.workitem.common.model.IApprovalDescriptor)
			return ((com.ibm.team.workitem.common.model.IApprovalDescriptor) value).getName();
		if (value instanceof com.ibm.team.workitem.common.model.IApproval)
			return label(((com.ibm.team.workitem.common.model.IApproval) value).getApprover(), null, workItem) + ": " //$NON-NLS-1$
					+ com.ibm.team.workitem.common.model.WorkItemApprovals.getState(((com.ibm.team.workitem.common.model.IApproval) value).getStateIdentifier()).getDisplayName();
		if (value instanceof com.ibm.team.workitem.common.model.Identifier && attribute != null && attribute.getIdentifier().equals(com.ibm.team.workitem.common.model.IWorkItem.RESOLUTION_PROPERTY)) {
			try {
				com.ibm.team.workitem.common.workflow.IWorkflowInfo workflow = findWorkflowInfo(workItem, null);
				if (workflow != null)
					return workflow.getResolutionName((com.ibm.team.workitem.common.model.Identifier) value);
			} catch (TeamRepositoryException e) {
				// the resolution goes by its id
			}
		}
		// a work item type, a state or a literal by the name the process configuration gives it, as the attribute's label provider names it
		return attribute == null ? value == null ? "" : String.valueOf(value) //$NON-NLS-1$
				: com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeLabelProviderFactory.createLabelProvider(new com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute(attribute)).getText(value);
	}

	private static String escape(String text) {
		return com.ibm.team.foundation.common.text.XMLString.createFromPlainText(text).getXMLText();
	}

	public com.ibm.team.workitem.common.internal.AttachmentContentInfo retrieveAttachmentContentInfo(com.ibm.team.repository.common.UUID attachmentItemId, IProgressMonitor monitor) throws TeamRepositoryException {
		com.ibm.team.workitem.common.model.IAttachment attachment = (com.ibm.team.workitem.common.model.IAttachment) fRepository.store().fetch(com.ibm.team.workitem.common.model.IAttachment.ITEM_TYPE.createItemHandle(attachmentItemId, null));
		return new com.ibm.team.workitem.common.internal.AttachmentContentInfo(attachment.getContent().getRawLength(), attachment.getContent().getContentType());
	}

	public void getAttachmentContent(String attachmentItemId, java.io.OutputStream out, IProgressMonitor monitor) throws TeamRepositoryException {
		com.ibm.team.workitem.common.model.IAttachment attachment = (com.ibm.team.workitem.common.model.IAttachment) fRepository.store().fetch(com.ibm.team.workitem.common.model.IAttachment.ITEM_TYPE.createItemHandle(com.ibm.team.repository.common.UUID.valueOf(attachmentItemId), null));
		fRepository.contentManager().retrieveContent(attachment.getContent(), out, monitor);
	}

	/**
	 * Gives each work item a value for every custom attribute of its type that it has none for:
	 * the attribute's null value (the unassigned literal of an enumeration). Failed saves are in
	 * the result.
	 */
	public com.ibm.team.workitem.common.internal.rcp.dto.MultiSaveResultDTO updateWorkItemAttributes(java.util.Set<IWorkItemHandle> workItems, IProgressMonitor monitor) throws TeamRepositoryException {
		com.ibm.team.workitem.common.internal.rcp.dto.MultiSaveResultDTO result = new com.ibm.team.workitem.common.internal.rcp.dto.MultiSaveResultDTO();
		for (IWorkItemHandle handle : workItems) {
			try {
				com.ibm.team.workitem.common.model.IWorkItem workItem = (com.ibm.team.workitem.common.model.IWorkItem) getTeamRepository().itemManager().fetchCompleteItem(handle, 0, monitor);
				team.platform.stubs.internal.WorkItemType type = (team.platform.stubs.internal.WorkItemType) findWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType(), monitor);
				com.ibm.team.repository.common.model.Auditable copy = (com.ibm.team.repository.common.model.Auditable) workItem.getWorkingCopy();
				boolean changed = false;
				for (String id : type == null ? java.util.Collections.<String> emptyList() : type.getCustomAttributes()) {
					IAttribute attribute = findAttribute(workItem.getProjectArea(), id, monitor);
					if (attribute != null && copy.getProperty(id) == null) {
						Object value = attribute.getNullValue(getAuditableCommon(), monitor);
						if (value != null) {
							copy.setProperty(id, value);
							changed = true;
						}
					}
				}
				if (changed)
					((com.ibm.team.repository.client.internal.TeamRepository) getTeamRepository()).store().save(copy);
			} catch (TeamRepositoryException e) {
				result.getSaveResults().add(new com.ibm.team.workitem.common.internal.rcp.dto.SaveResultDTO(
						new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "com.ibm.team.workitem.client", e.getMessage(), e))); //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * Reads a resource of the repository to a local file: for the image content service, the
	 * process attachment with the path of the URL's query of its process area. The local copy is
	 * cached (RemoteImages) and returned; null when there is no such attachment.
	 */
	public java.net.URL resolveURL(java.net.URL url, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			String processArea = null;
			String path = null;
			for (String parameter : url.toURI().getQuery().split("&")) { //$NON-NLS-1$
				if (parameter.startsWith("processArea=")) //$NON-NLS-1$
					processArea = parameter.substring("processArea=".length()); //$NON-NLS-1$
				else if (parameter.startsWith("path=")) //$NON-NLS-1$
					path = parameter.substring("path=".length()); //$NON-NLS-1$
			}
			for (team.platform.stubs.internal.ProcessAttachment attachment : ((com.ibm.team.repository.client.internal.TeamRepository) getTeamRepository()).store()
					.<team.platform.stubs.internal.ProcessAttachment> all(com.ibm.team.process.common.IProcessAttachment.ITEM_TYPE)) {
				Object area = attachment.getProperty(team.platform.stubs.internal.ProcessAttachment.PROCESS_AREA);
				if (area instanceof com.ibm.team.repository.common.IItemHandle && ((com.ibm.team.repository.common.IItemHandle) area).getItemId().getUuidValue().equals(processArea)
						&& attachment.getPath().equals(path) && attachment.getContent() != null) {
					java.io.File file = java.io.File.createTempFile("processattachment", path.substring(path.lastIndexOf('/') + 1)); //$NON-NLS-1$
					file.deleteOnExit();
					try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
						getTeamRepository().contentManager().retrieveContent(attachment.getContent(), out, monitor);
					}
					java.net.URL local = file.toURI().toURL();
					com.ibm.team.workitem.client.internal.util.RemoteImages.cacheImageContentServiceURL(url.toURI(), local);
					return local;
				}
			}
			return null;
		} catch (java.io.IOException | java.net.URISyntaxException | RuntimeException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/** The releases of the project area, to edit and save (see DeliverableWorkingCopy). */
	public com.ibm.team.workitem.common.internal.DeliverableWorkingCopy resolveDeliverableWorkingCopy(com.ibm.team.process.common.IProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		return new com.ibm.team.workitem.common.internal.DeliverableWorkingCopy(fRepository, projectArea);
	}


	public com.ibm.team.workitem.common.model.IWorkItem findWorkItemById(int id, ItemProfile<com.ibm.team.workitem.common.model.IWorkItem> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		// The profile is ignored in this stub: the stored work item comes back with all its
		// properties, unlike the platform, which fetches only those the profile names.
		for (com.ibm.team.workitem.common.model.IWorkItem workItem : fRepository.store().all(com.ibm.team.workitem.common.model.IWorkItem.ITEM_TYPE).toArray(new com.ibm.team.workitem.common.model.IWorkItem[0])) {
			if (workItem.getId() == id)
				return workItem;
		}
		return null;
	}

	public List<String> fetchAllWorkItemTypesNames(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		List<String> names = new java.util.ArrayList<String>();
		for (com.ibm.team.workitem.common.model.IWorkItemType type : findWorkItemTypes(projectArea, monitor)) {
			names.add(type.getDisplayName());
			names.add(type.getIdentifier());
		}
		return names;
	}

	public List<com.ibm.team.workitem.common.model.ICategory> findCategoriesOfProcessArea(com.ibm.team.process.common.IProcessAreaHandle processArea, ItemProfile<com.ibm.team.workitem.common.model.ICategory> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		com.ibm.team.process.common.IProcessArea area = (com.ibm.team.process.common.IProcessArea) fRepository.store().fetch(processArea);
		boolean project = area instanceof com.ibm.team.process.common.IProjectArea;
		List<com.ibm.team.workitem.common.model.ICategory> result = new java.util.ArrayList<com.ibm.team.workitem.common.model.ICategory>();
		for (Object o : fRepository.store().all(com.ibm.team.workitem.common.model.ICategory.ITEM_TYPE)) {
			team.platform.stubs.internal.Category category = (team.platform.stubs.internal.Category) o;
			if (category.isUnassigned() || !category.getProjectArea().sameItemId(area.getProjectArea()))
				continue;
			boolean associated = false;
			for (com.ibm.team.process.common.ITeamAreaHandle team : category.getTeamAreas())
				associated |= team.sameItemId(area);
			if (project ? category.getTeamAreas().isEmpty() : associated)
				result.add(category);
		}
		return result;
	}

	public List<com.ibm.team.workitem.common.model.IDeliverable> findDeliverablesByProjectArea(IProjectAreaHandle projectArea, boolean includeArchived, ItemProfile<com.ibm.team.workitem.common.model.IDeliverable> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		List<com.ibm.team.workitem.common.model.IDeliverable> result = new java.util.ArrayList<com.ibm.team.workitem.common.model.IDeliverable>();
		for (com.ibm.team.workitem.common.model.IDeliverable deliverable : fRepository.store().<com.ibm.team.workitem.common.model.IDeliverable> all(com.ibm.team.workitem.common.model.IDeliverable.ITEM_TYPE))
			if (projectArea.sameItemId(deliverable.getProjectArea()) && (includeArchived || !deliverable.isArchived()))
				result.add(deliverable);
		return result;
	}

	public com.ibm.team.workitem.common.internal.workflow.WorkflowManager getWorkflowManager() {
		return new com.ibm.team.workitem.common.internal.workflow.WorkflowManager(this);
	}

	// Members for the work item editor (settings of the stand-in server: system properties).

	/** The stand-in server keeps every save parameter with the save. */
	public boolean areAdditionalSaveParametersSupported(IProgressMonitor monitor) {
		return true;
	}

	/** Setting workitem.maxAttachmentSize (bytes), 50 MB by default. */
	public long fetchMaxAttachmentSize(IProgressMonitor monitor) {
		return Long.getLong("workitem.maxAttachmentSize", 50L * 1024 * 1024).longValue(); //$NON-NLS-1$
	}

	public List<String> findTags(IProjectAreaHandle projectArea, IProgressMonitor monitor) {
		java.util.Set<String> tags = new java.util.TreeSet<String>();
		for (Object item : fRepository.store().all(com.ibm.team.workitem.common.model.IWorkItem.ITEM_TYPE)) {
			com.ibm.team.workitem.common.model.IWorkItem workItem = (com.ibm.team.workitem.common.model.IWorkItem) item;
			if (projectArea.sameItemId(workItem.getProjectArea())) {
				for (String tag : workItem.getTags().split(",")) { //$NON-NLS-1$
					if (tag.trim().length() > 0)
						tags.add(tag.trim());
				}
			}
		}
		return new java.util.ArrayList<String>(tags);
	}

	/** The stand-in has no configuration management: no link type uses a global configuration. */
	public java.util.Map<String, String> getConfigurationUrisForWorkItemForLinkTypes(String projectAreaItemId, String workItemItemId, java.util.Set<String> linkTypes, IProgressMonitor monitor) {
		return new java.util.HashMap<String, String>();
	}

	/** Setting workitem.extendedRichText (false by default). */
	public boolean isExtendedRichTextEnabled() {
		return Boolean.getBoolean("workitem.extendedRichText"); //$NON-NLS-1$
	}

	public String getExtendedRichTextStylingData() {
		return System.getProperty("workitem.extendedRichTextStyles", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public com.ibm.team.workitem.client.IWorkItemClient getInternal() {
		return this;
	}

	/** Setting workitem.enhancedAttachmentSecurity (false by default). */
	public boolean isEnhancedAttachmentSecurityModel() {
		return Boolean.getBoolean("workitem.enhancedAttachmentSecurity"); //$NON-NLS-1$
	}

	/** Whether the specification maps link types to OSLC types (configuration data ...configuration.oslc.types). */
	public boolean hasOSLCLinkTypeMappings(com.ibm.team.process.common.IProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		return ProcessConfiguration.configurationData(specification(projectArea), "com.ibm.team.workitem.configuration.oslc.types") != null; //$NON-NLS-1$
	}

	/** Setting workitem.deleteWithoutRepoAdmin (false by default). */
	public boolean isDeleteWorkItemWithoutRepoAdminEnabled() {
		return Boolean.getBoolean("workitem.deleteWithoutRepoAdmin"); //$NON-NLS-1$
	}

	/** Stores the team area as its project area's default team area (property defaultTeamArea). */
	public void setDefaultTeamArea(com.ibm.team.process.common.ITeamArea teamArea, IProgressMonitor monitor) throws TeamRepositoryException {
		com.ibm.team.repository.common.model.Auditable projectArea = fRepository.store().fetch(teamArea.getProjectArea());
		com.ibm.team.repository.common.model.Auditable copy = (com.ibm.team.repository.common.model.Auditable) projectArea.getWorkingCopy();
		copy.setProperty("defaultTeamArea", teamArea.getItemHandle()); //$NON-NLS-1$
		fRepository.store().save(copy);
	}

	/** Sets the new type and the custom attributes of the new type, keeping the values of attributes both types have. */
	public boolean updateWorkItemType(com.ibm.team.workitem.common.model.IWorkItem workItem, com.ibm.team.workitem.common.model.IWorkItemType newType, com.ibm.team.workitem.common.model.IWorkItemType oldType, IProgressMonitor monitor) {
		com.ibm.team.repository.common.model.Auditable item = (com.ibm.team.repository.common.model.Auditable) workItem;
		boolean changed = !newType.getIdentifier().equals(workItem.getWorkItemType());
		if (changed)
			item.setProperty(com.ibm.team.workitem.common.model.IWorkItem.TYPE_PROPERTY, newType.getIdentifier());
		java.util.List<String> custom = new java.util.ArrayList<String>(((team.platform.stubs.internal.WorkItemType) newType).getCustomAttributes());
		if (!custom.equals(item.getProperty(com.ibm.team.workitem.common.model.IWorkItem.CUSTOM_ATTRIBUTES_PROPERTY))) {
			item.setProperty(com.ibm.team.workitem.common.model.IWorkItem.CUSTOM_ATTRIBUTES_PROPERTY, custom);
			changed = true;
		}
		return changed;
	}

	public java.util.Collection<String> findRequiredAttributes(com.ibm.team.workitem.common.model.IWorkItem workItem, String workflowAction, IProgressMonitor monitor) throws TeamRepositoryException {
		return findRequiredPropertiesWithWorkflowAction(workItem, workflowAction, monitor);
	}

	/**
	 * The properties the work item save precondition com.ibm.team.workitem.advisor.requiredProperties
	 * of the project area's specification requires for the work item's type (and, when given in a
	 * state element, for the work item's state).
	 */
	public List<String> findRequiredPropertiesWithWorkflowAction(com.ibm.team.workitem.common.model.IWorkItem workItem, String workflowAction, IProgressMonitor monitor) throws TeamRepositoryException {
		List<String> result = new java.util.ArrayList<String>();
		org.w3c.dom.NodeList preconditions = specification(workItem.getProjectArea()).getElementsByTagName("precondition"); //$NON-NLS-1$
		String state = workItem.getState2() == null ? null : workItem.getState2().getStringIdentifier();
		for (int i = 0; i < preconditions.getLength(); i++) {
			org.w3c.dom.Element precondition = (org.w3c.dom.Element) preconditions.item(i);
			if (!"com.ibm.team.workitem.advisor.requiredProperties".equals(precondition.getAttribute("id"))) //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			result.addAll(editorFormProperties(precondition, workItem, monitor));
			org.w3c.dom.NodeList types = precondition.getElementsByTagName("workItemType"); //$NON-NLS-1$
			for (int j = 0; j < types.getLength(); j++) {
				org.w3c.dom.Element type = (org.w3c.dom.Element) types.item(j);
				if (!type.getAttribute("id").equals(workItem.getWorkItemType())) //$NON-NLS-1$
					continue;
				for (org.w3c.dom.Node child = type.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (!(child instanceof org.w3c.dom.Element))
						continue;
					org.w3c.dom.Element element = (org.w3c.dom.Element) child;
					if ("property".equals(element.getNodeName())) { //$NON-NLS-1$
						result.add(element.getAttribute("id")); //$NON-NLS-1$
					} else if ("state".equals(element.getNodeName()) && element.getAttribute("id").equals(state)) { //$NON-NLS-1$ //$NON-NLS-2$
						for (org.w3c.dom.Element property : ProcessConfiguration.children(element, "property")) //$NON-NLS-1$
							result.add(property.getAttribute("id")); //$NON-NLS-1$
					}
				}
			}
		}
		return result;
	}

	/** The category the logged-in user filed most of their work items of the project area against, or null. */
	public com.ibm.team.workitem.common.model.ICategoryHandle guessCategory(com.ibm.team.workitem.common.model.IWorkItem workItem, IProgressMonitor monitor) {
		java.util.Map<com.ibm.team.repository.common.UUID, Integer> counts = new java.util.HashMap<com.ibm.team.repository.common.UUID, Integer>();
		com.ibm.team.workitem.common.model.ICategoryHandle best = null;
		int bestCount = 0;
		com.ibm.team.repository.common.IContributor user = fRepository.loggedInContributor();
		for (Object item : fRepository.store().all(com.ibm.team.workitem.common.model.IWorkItem.ITEM_TYPE)) {
			com.ibm.team.workitem.common.model.IWorkItem other = (com.ibm.team.workitem.common.model.IWorkItem) item;
			com.ibm.team.workitem.common.model.ICategoryHandle category = other.getCategory();
			if (category == null || user == null || !workItem.getProjectArea().sameItemId(other.getProjectArea()) || !user.sameItemId(other.getCreator()))
				continue;
			Object stored = fRepository.store().current(category.getItemId());
			if (stored == null || ((com.ibm.team.workitem.common.model.ICategory) stored).isUnassigned())
				continue;
			int count = counts.merge(category.getItemId(), 1, Integer::sum);
			if (count > bestCount) {
				bestCount = count;
				best = category;
			}
		}
		return best;
	}


	/**
	 * The properties the work item save precondition com.ibm.team.workitem.advisor.readOnlyAttributesByTypeAndState
	 * of the project area's specification makes read only for the work item's type (and, when given
	 * in a state element, for the work item's state).
	 */
	public java.util.Collection<String> findReadOnlyAttributes(com.ibm.team.workitem.common.model.IWorkItem workItem, String workflowAction, IProgressMonitor monitor) throws TeamRepositoryException {
		java.util.Set<String> result = new java.util.LinkedHashSet<String>();
		org.w3c.dom.NodeList preconditions = specification(workItem.getProjectArea()).getElementsByTagName("precondition"); //$NON-NLS-1$
		String state = workItem.getState2() == null ? null : workItem.getState2().getStringIdentifier();
		for (int i = 0; i < preconditions.getLength(); i++) {
			org.w3c.dom.Element precondition = (org.w3c.dom.Element) preconditions.item(i);
			if (!"com.ibm.team.workitem.advisor.readOnlyAttributesByTypeAndState".equals(precondition.getAttribute("id"))) //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			result.addAll(editorFormProperties(precondition, workItem, monitor));
			for (org.w3c.dom.Element type : descendants(precondition, "workItemType")) { //$NON-NLS-1$
				if (!type.getAttribute("id").equals(workItem.getWorkItemType())) //$NON-NLS-1$
					continue;
				for (org.w3c.dom.Node child = type.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (!(child instanceof org.w3c.dom.Element))
						continue;
					org.w3c.dom.Element element = (org.w3c.dom.Element) child;
					if ("property".equals(element.getNodeName())) { //$NON-NLS-1$
						result.add(element.getAttribute("id")); //$NON-NLS-1$
					} else if ("state".equals(element.getNodeName()) && element.getAttribute("id").equals(state)) { //$NON-NLS-1$ //$NON-NLS-2$
						for (org.w3c.dom.Element property : ProcessConfiguration.children(element, "property")) //$NON-NLS-1$
							result.add(property.getAttribute("id")); //$NON-NLS-1$
					}
				}
			}
		}
		return result;
	}

	/**
	 * The property ids of the precondition in the form its editors write: properties elements
	 * (workItemType, or workItemTypeCategory = every type of the category) and workflowProperties
	 * elements (the same, only in the state stateId and, when given, with the resolution
	 * resolutionId), each holding property (id) children.
	 */
	private List<String> editorFormProperties(org.w3c.dom.Element precondition, com.ibm.team.workitem.common.model.IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		List<String> result = new java.util.ArrayList<String>();
		com.ibm.team.workitem.common.model.IWorkItemType type = findWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType(), monitor);
		String category = type == null ? null : type.getCategory();
		String state = workItem.getState2() == null ? null : workItem.getState2().getStringIdentifier();
		String resolution = workItem.getResolution2() == null ? null : workItem.getResolution2().getStringIdentifier();
		for (org.w3c.dom.Element element : ProcessConfiguration.children(precondition, null)) {
			boolean workflow = "workflowProperties".equals(element.getNodeName()); //$NON-NLS-1$
			if (!workflow && !"properties".equals(element.getNodeName())) //$NON-NLS-1$
				continue;
			boolean typeMatches = element.hasAttribute("workItemType") ? element.getAttribute("workItemType").equals(workItem.getWorkItemType()) //$NON-NLS-1$ //$NON-NLS-2$
					: element.getAttribute("workItemTypeCategory").equals(category); //$NON-NLS-1$
			if (!typeMatches || workflow && (!element.getAttribute("stateId").equals(state) //$NON-NLS-1$
					|| element.hasAttribute("resolutionId") && !element.getAttribute("resolutionId").equals(resolution))) //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			for (org.w3c.dom.Element property : ProcessConfiguration.children(element, "property")) //$NON-NLS-1$
				result.add(property.getAttribute("id")); //$NON-NLS-1$
		}
		return result;
	}

	private static java.util.List<org.w3c.dom.Element> descendants(org.w3c.dom.Element parent, String name) {
		java.util.List<org.w3c.dom.Element> result = new java.util.ArrayList<org.w3c.dom.Element>();
		org.w3c.dom.NodeList list = parent.getElementsByTagName(name);
		for (int i = 0; i < list.getLength(); i++)
			result.add((org.w3c.dom.Element) list.item(i));
		return result;
	}
}
