// Stand-in for the team platform's viewer part (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;

public class ViewerPart {

	// Stand-in: a viewer of an editor part, with the input it shows and a selector naming what of
	// the input it shows (e.g. an attribute id, "references").
	private final Viewer fViewer;
	private final String fInputSelector;
	private Object fInput;

	public ViewerPart(Viewer viewer, String inputSelector) {
		fViewer = viewer;
		fInputSelector = inputSelector;
	}

	public Viewer getViewer() {
		return fViewer;
	}

	public String getInputSelector() {
		return fInputSelector;
	}

	/** The input set with setInput, else the viewer's input. */
	public Object getInput() {
		return fInput != null ? fInput : fViewer.getInput();
	}

	public void setInput(Object input) {
		fInput = input;
	}

	public ISelection getSelection() {
		return fViewer.getSelection();
	}
}
