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

	/** Shows the work items in a Work Items view under the name. */
	public static void showWorkItems(org.eclipse.ui.IWorkbenchWindow window, com.ibm.team.process.common.IProjectArea projectArea, String name,
			com.ibm.team.workitem.common.model.IWorkItemHandle[] workItems) {
		team.platform.stubs.internal.ui.QueryResultsView.show(window, name,
				new java.util.ArrayList<com.ibm.team.repository.common.IItemHandle>(java.util.Arrays.asList(workItems)));
	}

	/**
	 * Asks for the project area (preselected when given) and the type of a new work item, then
	 * creates it, lets the operation (may be null) set it up and opens it in the work item editor.
	 */
	public static void createWorkItem(org.eclipse.swt.widgets.Shell shell, com.ibm.team.process.common.IProjectAreaHandle projectArea, com.ibm.team.workitem.client.WorkItemOperation operation) {
		com.ibm.team.workitem.rcp.ui.internal.wizards.NewWorkItemWizard wizard = new com.ibm.team.workitem.rcp.ui.internal.wizards.NewWorkItemWizard(operation) {
		};
		wizard.setProjectArea(projectArea);
		wizard.init(org.eclipse.ui.PlatformUI.getWorkbench(), org.eclipse.jface.viewers.StructuredSelection.EMPTY);
		new org.eclipse.jface.wizard.WizardDialog(shell, wizard).open();
	}

	/** Asks the user for one of the connected project areas; null when cancelled. */
	public static com.ibm.team.process.common.IProjectAreaHandle selectProjectArea(org.eclipse.swt.widgets.Shell shell) {
		org.eclipse.ui.dialogs.ElementListSelectionDialog dialog = new org.eclipse.ui.dialogs.ElementListSelectionDialog(shell, new org.eclipse.jface.viewers.LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((com.ibm.team.process.common.IProcessArea) element).getName();
			}
		});
		dialog.setTitle("Select Project Area"); //$NON-NLS-1$
		dialog.setMessage("Select a project area:"); //$NON-NLS-1$
		dialog.setElements(com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker.getAllConnectedProjectAreas(false).toArray());
		dialog.setMultipleSelection(false);
		return dialog.open() == org.eclipse.jface.window.Window.OK ? (com.ibm.team.process.common.IProjectAreaHandle) dialog.getFirstResult() : null;
	}

	/** A URL a page can load the type's icon from, or null without type or icon. */
	public static URL createImageURL(com.ibm.team.workitem.common.model.IWorkItemType type) {
		return type == null ? null : com.ibm.team.jface.JazzResources.createURL(getImageDescriptor(type.getIconURL()));
	}

	/** A URL a page can load the literal's (e.g. a severity's or priority's) icon from, or null. */
	public static URL createImageURL(com.ibm.team.workitem.common.model.ILiteral literal) {
		return literal == null ? null : com.ibm.team.jface.JazzResources.createURL(getImageDescriptor(literal.getIconURL()));
	}
}
