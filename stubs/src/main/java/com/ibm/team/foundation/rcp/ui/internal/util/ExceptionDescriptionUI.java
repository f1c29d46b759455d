// Stand-in for the team platform's exception description ui (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.ui.internal.util;

public class ExceptionDescriptionUI {

	/** Shows the failure to the user in an error dialog (on the UI thread). */
	public static void handleDescription(final org.eclipse.ui.IWorkbenchWindow window, final com.ibm.team.foundation.common.internal.util.ExceptionDescription description) {
		final org.eclipse.core.runtime.IStatus status = new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "com.ibm.team.foundation.rcp.ui", description.getMessage(), description.getException()); //$NON-NLS-1$
		org.eclipse.swt.widgets.Display display = window != null ? window.getShell().getDisplay() : org.eclipse.swt.widgets.Display.getDefault();
		display.asyncExec(() -> org.eclipse.jface.dialogs.ErrorDialog.openError(window != null ? window.getShell() : null, description.getOperation(), null, status));
	}

	/** Shows the status of the operation to the user (its exception's description, or the status). */
	public static void handleStatus(org.eclipse.ui.IWorkbenchWindow window, String operation, org.eclipse.core.runtime.IStatus status) {
		if (status.getException() != null) {
			handleDescription(window, com.ibm.team.foundation.common.internal.util.ExceptionDescription.findDescription(operation, status.getException()));
		} else {
			org.eclipse.jface.dialogs.ErrorDialog.openError(window == null ? null : window.getShell(), operation, null, status);
		}
	}
}
