// Stand-in for the team platform's category selection history manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.history;

public class CategorySelectionHistoryManager {

	// Stand-in: the histories of the categories last chosen, one per project area (kept for the session).
	private static final java.util.Map<com.ibm.team.repository.common.UUID, ItemSelectionHistory> HISTORIES = new java.util.HashMap<com.ibm.team.repository.common.UUID, ItemSelectionHistory>();
	private static final String SIZE = "com.ibm.team.workitem.rcp.ui.CategorySelectionHistory.size"; //$NON-NLS-1$

	public static synchronized ItemSelectionHistory getHistory(com.ibm.team.process.common.IProjectAreaHandle projectArea) {
		ItemSelectionHistory history = HISTORIES.get(projectArea.getItemId());
		if (history == null) {
			history = new ItemSelectionHistory() {
				private int fSize = -1;

				/** Resolves the remembered categories and drops the archived ones and those no longer stored. */
				@Override
				public void resolveHistory(com.ibm.team.workitem.common.model.IWorkItem workItem, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
					setResolving(true);
					try {
						com.ibm.team.workitem.client.IAuditableClient client = (com.ibm.team.workitem.client.IAuditableClient) ((com.ibm.team.repository.client.ITeamRepository) workItem.getOrigin()).getClientLibrary(com.ibm.team.workitem.client.IAuditableClient.class);
						synchronized (fHistory) {
							java.util.List<com.ibm.team.repository.common.IItemHandle> resolved = new java.util.ArrayList<com.ibm.team.repository.common.IItemHandle>();
							for (com.ibm.team.repository.common.IItemHandle handle : fHistory) {
								try {
									com.ibm.team.workitem.common.model.ICategory category = client.resolveAuditable((com.ibm.team.repository.common.IAuditableHandle) handle, com.ibm.team.workitem.common.model.ICategory.FULL_PROFILE, monitor);
									if (!category.isArchived())
										resolved.add(category);
								} catch (com.ibm.team.repository.common.ItemNotFoundException e) {
									// deleted meanwhile: forgotten
								}
							}
							fHistory.clear();
							fHistory.addAll(resolved);
						}
					} finally {
						setResolving(false);
					}
				}

				@Override
				protected boolean isNullItem(com.ibm.team.repository.common.IItem item) {
					return item instanceof com.ibm.team.workitem.common.model.ICategory && ((com.ibm.team.workitem.common.model.ICategory) item).isUnassigned();
				}

				@Override
				protected int getSize() {
					if (fSize < 0) {
						com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin.getDefault().getPreferenceStore().setDefault(SIZE, 5);
						fSize = com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin.getDefault().getPreferenceStore().getInt(SIZE);
					}
					return fSize;
				}

				@Override
				protected void setSize(int size) {
					fSize = size;
				}
			};
			HISTORIES.put(projectArea.getItemId(), history);
		}
		return history;
	}
}
