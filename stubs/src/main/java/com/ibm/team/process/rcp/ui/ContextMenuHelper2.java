// Stand-in for the team platform's context menu helper2 (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.rcp.ui;

public class ContextMenuHelper2 {

	/**
	 * Adds the standard operations of the selected project and team areas (of the given kinds,
	 * IMenuOperationTarget): Open, which shows them in their editors.
	 */
	public static void addStandardActions(org.eclipse.jface.action.IMenuManager manager, final org.eclipse.jface.viewers.ISelectionProvider viewer, final org.eclipse.ui.IWorkbenchPartSite site, int types) {
		final java.util.List<com.ibm.team.repository.common.IItem> areas = new java.util.ArrayList<com.ibm.team.repository.common.IItem>();
		if (viewer.getSelection() instanceof org.eclipse.jface.viewers.IStructuredSelection)
			for (Object o : ((org.eclipse.jface.viewers.IStructuredSelection) viewer.getSelection()).toList())
				if (o instanceof com.ibm.team.process.common.IProcessArea && o instanceof com.ibm.team.repository.common.IItem)
					areas.add((com.ibm.team.repository.common.IItem) o);
		if (areas.isEmpty())
			return;
		manager.add(new org.eclipse.jface.action.Action("Open") { //$NON-NLS-1$
			@Override
			public void run() {
				for (com.ibm.team.repository.common.IItem area : areas) {
					String editor = area instanceof com.ibm.team.process.common.IProjectArea ? team.platform.stubs.internal.ui.ProjectAreaEditor.ID : team.platform.stubs.internal.ui.TeamAreaEditor.ID;
					try {
						site.getPage().openEditor(new team.platform.stubs.internal.ui.ItemEditorInput(area, null), editor);
					} catch (org.eclipse.ui.PartInitException e) {
						org.eclipse.core.runtime.ILog.of(ContextMenuHelper2.class).log(e.getStatus());
					}
				}
			}
		});
	}
}
