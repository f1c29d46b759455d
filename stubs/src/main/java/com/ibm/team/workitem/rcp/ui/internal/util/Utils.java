// Stand-in for the team platform's utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.util;

public class Utils {

	/** The width of the number of average characters in the control's font. */
	public static int convertWidthInCharsToPixels(org.eclipse.swt.widgets.Control control, int chars) {
		org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(control);
		try {
			gc.setFont(control.getFont());
			return (int) Math.round(gc.getFontMetrics().getAverageCharacterWidth() * chars);
		} finally {
			gc.dispose();
		}
	}

	/** The height of the number of lines in the control's font. */
	public static int convertHeightInCharsToPixels(org.eclipse.swt.widgets.Control control, int chars) {
		org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(control);
		try {
			gc.setFont(control.getFont());
			return gc.getFontMetrics().getHeight() * chars;
		} finally {
			gc.dispose();
		}
	}

	/** Shares the client width of the table among its columns by the weights (one per column). */
	public static void updateColumnWidths(org.eclipse.swt.widgets.Table table, int[] weights) {
		org.eclipse.swt.widgets.TableColumn[] columns = table.getColumns();
		int total = 0;
		for (int i = 0; i < columns.length && i < weights.length; i++)
			total += weights[i];
		int width = table.getClientArea().width;
		if (total <= 0 || width <= 0)
			return;
		for (int i = 0; i < columns.length && i < weights.length; i++)
			columns[i].setWidth(width * weights[i] / total);
	}

	/**
	 * Sizes the tree's columns: a column with a negative weight fits its content, the others share
	 * the rest of the tree's width by their weights.
	 */
	public static void updateColumnWidths(org.eclipse.swt.widgets.Tree tree, int[] weights) {
		org.eclipse.swt.widgets.TreeColumn[] columns = tree.getColumns();
		int total = 0;
		int width = tree.getClientArea().width;
		for (int i = 0; i < columns.length && i < weights.length; i++) {
			if (weights[i] < 0) {
				columns[i].pack();
				width -= columns[i].getWidth();
			} else {
				total += weights[i];
			}
		}
		if (total <= 0 || width <= 0)
			return;
		for (int i = 0; i < columns.length && i < weights.length; i++)
			if (weights[i] >= 0)
				columns[i].setWidth(width * weights[i] / total);
	}

	/**
	 * A reference to the object: an item reference for an item handle, a URI reference for a link
	 * (URIReference), a URI or a file; null for anything else.
	 */
	public static com.ibm.team.links.common.IReference createReference(Object object) throws com.ibm.team.repository.common.TeamRepositoryException {
		com.ibm.team.links.common.factory.IReferenceFactory factory = com.ibm.team.links.common.factory.IReferenceFactory.INSTANCE;
		if (object instanceof com.ibm.team.repository.common.IItemHandle)
			return factory.createReferenceToItem(object instanceof com.ibm.team.repository.common.IItem ? ((com.ibm.team.repository.common.IItem) object).getItemHandle() : (com.ibm.team.repository.common.IItemHandle) object);
		if (object instanceof com.ibm.team.foundation.common.URIReference)
			return factory.createReferenceFromURI(((com.ibm.team.foundation.common.URIReference) object).getURI(), ((com.ibm.team.foundation.common.URIReference) object).getName());
		if (object instanceof java.net.URI)
			return factory.createReferenceFromURI((java.net.URI) object, object.toString());
		if (object instanceof java.io.File)
			return factory.createReferenceFromURI(((java.io.File) object).toURI(), ((java.io.File) object).getName());
		return null;
	}


	/**
	 * Runs the runnable in the UI thread when the user stopped typing in the text for the delay (in
	 * milliseconds), and when the text loses the focus.
	 */
	public static void runAfterTyping(final org.eclipse.swt.widgets.Control text, final int delay, final Runnable runnable) {
		final Runnable[] pending = new Runnable[1];
		text.addListener(org.eclipse.swt.SWT.Modify, e -> {
			if (pending[0] != null)
				text.getDisplay().timerExec(-1, pending[0]);
			pending[0] = () -> {
				pending[0] = null;
				if (!text.isDisposed())
					runnable.run();
			};
			text.getDisplay().timerExec(delay, pending[0]);
		});
		text.addListener(org.eclipse.swt.SWT.FocusOut, e -> {
			if (pending[0] != null) {
				text.getDisplay().timerExec(-1, pending[0]);
				pending[0].run();
			}
		});
	}

	/** Runs the runnable in the UI thread once no further call for the same runnable came for the delay (in milliseconds). */
	public static void debounce(org.eclipse.swt.widgets.Display display, int delay, Runnable runnable) {
		display.asyncExec(() -> {
			display.timerExec(-1, runnable);
			display.timerExec(delay, runnable);
		});
	}

	/** The text escaped for HTML (&lt; &gt; &amp; &quot;, line breaks as br); "" for null. */
	public static String escapeToHTML(String text) {
		return com.ibm.team.foundation.common.text.XMLString.createFromPlainText(text).getXMLText();
	}

	/** The message type (IMessageProvider) of the status's severity. */
	public static int getMessageProviderType(org.eclipse.core.runtime.IStatus status) {
		switch (status.getSeverity()) {
		case org.eclipse.core.runtime.IStatus.ERROR:
		case org.eclipse.core.runtime.IStatus.CANCEL:
			return org.eclipse.jface.dialogs.IMessageProvider.ERROR;
		case org.eclipse.core.runtime.IStatus.WARNING:
			return org.eclipse.jface.dialogs.IMessageProvider.WARNING;
		case org.eclipse.core.runtime.IStatus.INFO:
			return org.eclipse.jface.dialogs.IMessageProvider.INFORMATION;
		default:
			return org.eclipse.jface.dialogs.IMessageProvider.NONE;
		}
	}

	/**
	 * Saves a new work item: through its editor when it is open in one (which also checks it),
	 * else its working copy directly.
	 * @return whether it was saved
	 */
	public static boolean saveNewWorkItem(org.eclipse.ui.IWorkbenchWindow window, org.eclipse.ui.IEditorPart editor, com.ibm.team.workitem.client.WorkItemWorkingCopy workingCopy) {
		if (editor != null) {
			org.eclipse.core.runtime.NullProgressMonitor monitor = new org.eclipse.core.runtime.NullProgressMonitor();
			try {
				editor.doSave(monitor);
			} catch (org.eclipse.core.runtime.OperationCanceledException e) {
				return false;
			}
			return !monitor.isCanceled() && !workingCopy.getWorkItem().isNewItem();
		}
		return workingCopy.save(null).isOK();
	}

	/** The elements of the (structured) selection that are of the type, in order. */
	public static <T> java.util.List<T> fromSelection(org.eclipse.jface.viewers.ISelection selection, Class<T> type) {
		java.util.List<T> result = new java.util.ArrayList<T>();
		if (selection instanceof org.eclipse.jface.viewers.IStructuredSelection)
			for (Object element : ((org.eclipse.jface.viewers.IStructuredSelection) selection).toList())
				if (type.isInstance(element))
					result.add(type.cast(element));
		return result;
	}
}
