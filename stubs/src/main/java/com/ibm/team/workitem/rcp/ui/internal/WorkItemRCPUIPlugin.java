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

	private static final WorkItemRCPUIPlugin fgDefault = new WorkItemRCPUIPlugin();

	/** The shared instance. */
	public static WorkItemRCPUIPlugin getDefault() {
		return fgDefault;
	}

	/** Logs the error in the stand-in bundle's log. */
	public void log(String message, Throwable exception) {
		org.eclipse.core.runtime.ILog.of(WorkItemRCPUIPlugin.class).error(message, exception);
	}

	private org.eclipse.jface.preference.IPreferenceStore fPreferenceStore;

	/** The preferences of the work item UI platform (instance scope, node com.ibm.team.workitem.rcp.ui). */
	public synchronized org.eclipse.jface.preference.IPreferenceStore getPreferenceStore() {
		if (fPreferenceStore == null)
			fPreferenceStore = new org.eclipse.ui.preferences.ScopedPreferenceStore(org.eclipse.core.runtime.preferences.InstanceScope.INSTANCE, "com.ibm.team.workitem.rcp.ui"); //$NON-NLS-1$
		return fPreferenceStore;
	}

	/** The scheduling rule of the background refreshes of work items: one runs at a time. */
	public static final org.eclipse.core.runtime.jobs.ISchedulingRule REFRESH_RULE = new org.eclipse.core.runtime.jobs.ISchedulingRule() {
		public boolean contains(org.eclipse.core.runtime.jobs.ISchedulingRule rule) {
			return rule == this;
		}

		public boolean isConflicting(org.eclipse.core.runtime.jobs.ISchedulingRule rule) {
			return rule == this;
		}
	};

	private static final String QUICK_SEARCH_TRIM = "quickSearchTrimVisible"; //$NON-NLS-1$
	private static final String REUSE_EDITOR = "reuseWorkItemEditor"; //$NON-NLS-1$

	/** Whether the quick search field shows in the trim (preference, true by default). */
	public boolean getQuickSearchTrimVisibilityPreference() {
		getPreferenceStore().setDefault(QUICK_SEARCH_TRIM, true);
		return getPreferenceStore().getBoolean(QUICK_SEARCH_TRIM);
	}

	public void setQuickSearchTrimVisibilityPreference(boolean visible) {
		getPreferenceStore().setValue(QUICK_SEARCH_TRIM, visible);
	}

	/** Whether opening a work item reuses the open work item editor (preference, false by default). */
	public boolean getReuseWorkItemEditorPref() {
		return getPreferenceStore().getBoolean(REUSE_EDITOR);
	}

	public void setReuseWorkItemEditorPref(boolean reuse) {
		getPreferenceStore().setValue(REUSE_EDITOR, reuse);
	}

	{
		// The platform's default size of the recently chosen iterations (the plug-in's iteration history and its preference page read it).
		getPreferenceStore().setDefault("com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.size", 5); //$NON-NLS-1$
	}
}
