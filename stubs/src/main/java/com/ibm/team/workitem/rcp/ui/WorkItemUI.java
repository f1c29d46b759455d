// Stand-in for the team platform's work item ui (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

import java.net.URL;
import org.eclipse.jface.resource.ImageDescriptor;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class WorkItemUI {

	/** The id of the plug-in's work item editor (registered by the plug-in's plugin.xml). */
	public static final String WORK_ITEM_EDITOR_ID = "com.ibm.team.workitem.ide.ui.editor"; //$NON-NLS-1$

	/**
	 * Opens the work item editor on a work item (a handle or a work item): the input is the
	 * IEditorInput adapter of the work item (an adapter factory of the plug-in makes it).
	 * Null when there is no such input or the editor cannot be opened (logged).
	 */
	public static IEditorPart openEditor(IWorkbenchPage page, Object workItem) {
		IEditorInput input = (IEditorInput) Platform.getAdapterManager().loadAdapter(workItem, IEditorInput.class.getName());
		if (input == null)
			return null;
		try {
			return page.openEditor(input, WORK_ITEM_EDITOR_ID);
		} catch (PartInitException e) {
			ILog.of(WorkItemUI.class).log(e.getStatus());
			return null;
		}
	}

	/** The image at the URL (e.g. a work item type's or a literal's icon), or null for no URL. */
	public static ImageDescriptor getImageDescriptor(URL url) {
		return url == null ? null : ImageDescriptor.createFromURL(url);
	}

	/** Tells the user that the named item (e.g. "work item 12") does not exist (any thread). */
	public static void openItemNotFoundDialog(String itemName) {
		openInformation("Item Not Found", "The " + itemName + " could not be found. It may have been deleted."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** Tells the user that the named item may not be read (any thread). */
	public static void openPermissionDeniedDialog(String itemName) {
		openInformation("Permission Denied", "You do not have permission to read the " + itemName + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static void openInformation(final String title, final String message) {
		if (!org.eclipse.ui.PlatformUI.isWorkbenchRunning())
			return;
		final org.eclipse.swt.widgets.Display display = org.eclipse.ui.PlatformUI.getWorkbench().getDisplay();
		display.asyncExec(() -> org.eclipse.jface.dialogs.MessageDialog.openInformation(display.getActiveShell(), title, message));
	}
}
