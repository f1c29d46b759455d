// Stand-in for the team platform's resolved access context (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal.util;

public class ResolvedAccessContext {

	/*
	 * Who may read an item: a process area (project or team area) or another access group, with
	 * the item id the item's "contextId" property holds.
	 */
	private final Object fElement;

	public ResolvedAccessContext(Object element) {
		fElement = element;
	}

	/** The project area, team area or access group. */
	public Object getElement() {
		return fElement;
	}

	/** The item id of the element (what the item stores as its context). */
	public com.ibm.team.repository.common.UUID getContextId() {
		Object element = getElement();
		return element instanceof com.ibm.team.repository.common.IItemHandle ? ((com.ibm.team.repository.common.IItemHandle) element).getItemId() : null;
	}

	public String getLabel() {
		Object element = getElement();
		return element instanceof com.ibm.team.process.common.IProcessArea ? ((com.ibm.team.process.common.IProcessArea) element).getName() : String.valueOf(element);
	}

	public boolean isProcessArea() {
		return getElement() instanceof com.ibm.team.process.common.IProcessArea;
	}

	public boolean isAccessGroup() {
		return getElement() != null && !isProcessArea();
	}

	/** The context a work item has by default: its project area. */
	public static ResolvedAccessContext getDefaultContext(com.ibm.team.workitem.client.IWorkItemClient client, com.ibm.team.workitem.common.model.IWorkItem workItem, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		Object projectArea = client.getAuditableCommon().resolveAuditable(workItem.getProjectArea(), com.ibm.team.workitem.common.model.ItemProfile.PROJECT_AREA_DEFAULT, monitor);
		return new ResolvedAccessContext(projectArea);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ResolvedAccessContext && java.util.Objects.equals(((ResolvedAccessContext) obj).getContextId(), getContextId());
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(getContextId());
	}
}
