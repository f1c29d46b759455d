// Stand-in for the team platform's viewer pane listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

public interface IViewerPaneListener {

	/** Told when the viewer of the part gets the focus. */
	void viewerPartActivated(ViewerPart viewerPart);

	/** Told when the viewer of the part loses the focus. */
	void viewerPartDeactivated(ViewerPart viewerPart);
}
