// Stand-in for the team platform's work item rcpui plugin (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

public class WorkItemRCPUIPlugin {

	/**
	 * Runs the runnable on the UI thread (at once when called from it, else waiting for it); a
	 * failure is logged under the operation's name.
	 */
	public static void runInUI(final String operationName, final org.eclipse.jface.operation.IRunnableWithProgress runnable, final org.eclipse.core.runtime.IProgressMonitor monitor) {
		org.eclipse.swt.widgets.Display display = org.eclipse.ui.PlatformUI.isWorkbenchRunning() ? org.eclipse.ui.PlatformUI.getWorkbench().getDisplay() : org.eclipse.swt.widgets.Display.getDefault();
		display.syncExec(() -> {
			try {
				runnable.run(monitor != null ? monitor : new org.eclipse.core.runtime.NullProgressMonitor());
			} catch (java.lang.reflect.InvocationTargetException e) {
				org.eclipse.core.runtime.ILog.of(WorkItemRCPUIPlugin.class).error(operationName, e.getCause());
			} catch (InterruptedException e) {
				// cancelled
			}
		});
	}

	/** Opens the URI in the workbench's external browser, or the desktop's program for it. */
	public static void openInBrowser(java.net.URI uri) {
		try {
			org.eclipse.ui.PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(uri.toURL());
		} catch (Exception e) {
			if (!org.eclipse.swt.program.Program.launch(uri.toString()))
				org.eclipse.core.runtime.ILog.of(WorkItemRCPUIPlugin.class).error(uri.toString(), e);
		}
	}
}
