// Stand-in for the team platform's editor utilities (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui;

public class EditorUtilities {

	/**
	 * Opens the project area editor on the project area (its current state) and shows the page with
	 * the given id; null when the project area cannot be read or the editor cannot be opened (logged).
	 */
	public static org.eclipse.ui.IEditorPart openProjectAreaEditor(org.eclipse.ui.IWorkbenchPage page, com.ibm.team.process.common.IProjectAreaHandle projectArea, String pageId) {
		if (org.eclipse.swt.widgets.Display.getCurrent() == null)
			return onUIThread(() -> openProjectAreaEditor(page, projectArea, pageId));
		try {
			com.ibm.team.repository.client.internal.TeamRepository repository = (com.ibm.team.repository.client.internal.TeamRepository) projectArea.getOrigin();
			com.ibm.team.repository.common.IItem item = (com.ibm.team.repository.common.IItem) repository.store().fetch(projectArea);
			org.eclipse.ui.IEditorPart editor = page.openEditor(new team.platform.stubs.internal.ui.ItemEditorInput(item, null), team.platform.stubs.internal.ui.ProjectAreaEditor.ID);
			if (editor instanceof team.platform.stubs.internal.ui.ProjectAreaEditor && pageId != null)
				((team.platform.stubs.internal.ui.ProjectAreaEditor) editor).showPage(pageId);
			return editor;
		} catch (Exception e) {
			org.eclipse.core.runtime.ILog.of(EditorUtilities.class).error("Cannot open the project area editor", e); //$NON-NLS-1$
			return null;
		}
	}


	/**
	 * Opens the user editor on the contributor (its current state) and shows the page with the
	 * given id; null when the contributor cannot be read or the editor cannot be opened (logged).
	 */
	public static org.eclipse.ui.IEditorPart openContributorEditor(org.eclipse.ui.IWorkbenchPage page, com.ibm.team.repository.common.IContributorHandle contributor, String pageId) {
		if (org.eclipse.swt.widgets.Display.getCurrent() == null)
			return onUIThread(() -> openContributorEditor(page, contributor, pageId));
		try {
			com.ibm.team.repository.client.internal.TeamRepository repository = (com.ibm.team.repository.client.internal.TeamRepository) contributor.getOrigin();
			com.ibm.team.repository.common.IItem item = (com.ibm.team.repository.common.IItem) repository.store().fetch(contributor);
			org.eclipse.ui.IEditorPart editor = page.openEditor(new team.platform.stubs.internal.ui.ItemEditorInput(item, null), team.platform.stubs.internal.ui.ContributorEditor.ID);
			if (editor instanceof org.eclipse.ui.forms.editor.FormEditor && pageId != null)
				((org.eclipse.ui.forms.editor.FormEditor) editor).setActivePage(pageId);
			return editor;
		} catch (Exception e) {
			org.eclipse.core.runtime.ILog.of(EditorUtilities.class).error("Cannot open the user editor", e); //$NON-NLS-1$
			return null;
		}
	}

	/** The editor that the opener opens on the UI thread (the hyperlink handlers open their links from a job). */
	private static org.eclipse.ui.IEditorPart onUIThread(java.util.function.Supplier<org.eclipse.ui.IEditorPart> opener) {
		org.eclipse.ui.IEditorPart[] editor = new org.eclipse.ui.IEditorPart[1];
		org.eclipse.ui.PlatformUI.getWorkbench().getDisplay().syncExec(() -> editor[0] = opener.get());
		return editor[0];
	}
}
