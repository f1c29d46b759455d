// Stand-in for the team platform's source viewer pane (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.ui.IWorkbenchPart;

/** The source viewers of one part, in the order they were added, and the one that last had the focus. */
public class SourceViewerPane {

	private final IWorkbenchPart fPart;
	private final List<ISourceViewer> fViewers = new ArrayList<ISourceViewer>();
	private ISourceViewer fLastActive;
	private final FocusListener fFocusListener = new FocusAdapter() {
		@Override
		public void focusGained(FocusEvent e) {
			for (ISourceViewer viewer : fViewers)
				if (viewer.getTextWidget() == e.widget)
					fLastActive = viewer;
			for (Runnable listener : new ArrayList<Runnable>(fActivationListeners))
				listener.run();
		}
	};
	private final List<Runnable> fActivationListeners = new ArrayList<Runnable>();

	/** Told each time one of the viewers gets the focus. */
	public void addActivationListener(Runnable listener) {
		fActivationListeners.add(listener);
	}

	public void removeActivationListener(Runnable listener) {
		fActivationListeners.remove(listener);
	}

	public SourceViewerPane(IWorkbenchPart part) {
		fPart = part;
	}

	public IWorkbenchPart getPart() {
		return fPart;
	}

	public void addSourceViewer(ISourceViewer viewer) {
		if (viewer == null || fViewers.contains(viewer))
			return;
		fViewers.add(viewer);
		StyledText text = viewer.getTextWidget();
		if (text != null && !text.isDisposed())
			text.addFocusListener(fFocusListener);
	}

	public void removeSourceViewer(ISourceViewer viewer) {
		if (!fViewers.remove(viewer))
			return;
		StyledText text = viewer.getTextWidget();
		if (text != null && !text.isDisposed())
			text.removeFocusListener(fFocusListener);
		if (fLastActive == viewer)
			fLastActive = null;
	}

	public ISourceViewer[] getSourceViewers() {
		return fViewers.toArray(new ISourceViewer[fViewers.size()]);
	}

	/** The viewer whose text has the focus now, or null. */
	public ISourceViewer getActiveSourceViewer() {
		for (ISourceViewer viewer : fViewers) {
			StyledText text = viewer.getTextWidget();
			if (text != null && !text.isDisposed() && text.isFocusControl())
				return viewer;
		}
		return null;
	}

	public ISourceViewer getLastActiveSourceViewer() {
		return fLastActive;
	}

	public void setLastActiveSourceViewer(ISourceViewer viewer) {
		fLastActive = viewer;
	}

	/** The first viewer whose text is visible, or null. */
	public ISourceViewer getFirstVisibleSourceViewer() {
		for (ISourceViewer viewer : fViewers) {
			StyledText text = viewer.getTextWidget();
			if (text != null && !text.isDisposed() && text.isVisible())
				return viewer;
		}
		return null;
	}

	public void dispose() {
		for (ISourceViewer viewer : getSourceViewers())
			removeSourceViewer(viewer);
	}

	/** The next viewer after the given one whose text is visible, or null. */
	public ISourceViewer getNextVisibleSourceViewer(ISourceViewer viewer) {
		int index = fViewers.indexOf(viewer);
		for (int i = index + 1; i < fViewers.size(); i++) {
			StyledText text = fViewers.get(i).getTextWidget();
			if (text != null && !text.isDisposed() && text.isVisible())
				return fViewers.get(i);
		}
		return null;
	}
}
