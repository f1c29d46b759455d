// Stand-in for the team platform's viewer pane (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

public class ViewerPane {

	// Stand-in: the viewer parts of an editor; the active one is the one whose control last got
	// the focus, until it loses it.
	private final List<ViewerPart> fParts = new ArrayList<ViewerPart>();
	private final ListenerList<IViewerPaneListener> fListeners = new ListenerList<IViewerPaneListener>();
	private final Map<ViewerPart, Listener[]> fFocusListeners = new HashMap<ViewerPart, Listener[]>();
	private ViewerPart fActive;
	private boolean fDisposed;

	public void addViewerPart(final ViewerPart part) {
		if (fParts.contains(part))
			return;
		fParts.add(part);
		Control control = part.getViewer().getControl();
		Listener focusIn = event -> {
			fActive = part;
			for (IViewerPaneListener listener : fListeners)
				listener.viewerPartActivated(part);
		};
		Listener focusOut = event -> {
			if (fActive == part)
				fActive = null;
			for (IViewerPaneListener listener : fListeners)
				listener.viewerPartDeactivated(part);
		};
		control.addListener(SWT.FocusIn, focusIn);
		control.addListener(SWT.FocusOut, focusOut);
		fFocusListeners.put(part, new Listener[] { focusIn, focusOut });
	}

	public void removeViewerPart(ViewerPart part) {
		fParts.remove(part);
		Listener[] listeners = fFocusListeners.remove(part);
		Control control = part.getViewer().getControl();
		if (listeners != null && control != null && !control.isDisposed()) {
			control.removeListener(SWT.FocusIn, listeners[0]);
			control.removeListener(SWT.FocusOut, listeners[1]);
		}
		if (fActive == part)
			fActive = null;
	}

	public ViewerPart getActiveViewerPart() {
		return fActive;
	}

	public void addViewerPaneListener(IViewerPaneListener listener) {
		fListeners.add(listener);
	}

	public void removeViewerPaneListener(IViewerPaneListener listener) {
		fListeners.remove(listener);
	}

	public boolean isDisposed() {
		return fDisposed;
	}

	public void dispose() {
		for (ViewerPart part : new ArrayList<ViewerPart>(fParts))
			removeViewerPart(part);
		fListeners.clear();
		fDisposed = true;
	}
}
