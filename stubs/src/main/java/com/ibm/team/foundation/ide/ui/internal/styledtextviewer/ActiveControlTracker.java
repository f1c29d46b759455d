// Stand-in for the team platform's active control tracker (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

public class ActiveControlTracker {

	// Stand-in: remembers the control under the parent that last had the focus.
	private org.eclipse.swt.widgets.Control fActiveControl;

	public ActiveControlTracker(final org.eclipse.swt.widgets.Composite parent) {
		final org.eclipse.swt.widgets.Listener filter = event -> {
			if (event.widget instanceof org.eclipse.swt.widgets.Control) {
				for (org.eclipse.swt.widgets.Control c = (org.eclipse.swt.widgets.Control) event.widget; c != null; c = c.getParent()) {
					if (c == parent) {
						fActiveControl = (org.eclipse.swt.widgets.Control) event.widget;
						return;
					}
				}
			}
		};
		parent.getDisplay().addFilter(org.eclipse.swt.SWT.FocusIn, filter);
		parent.addDisposeListener(e -> parent.getDisplay().removeFilter(org.eclipse.swt.SWT.FocusIn, filter));
	}

	public org.eclipse.swt.widgets.Control getActiveControl() {
		return fActiveControl != null && fActiveControl.isDisposed() ? null : fActiveControl;
	}
}
