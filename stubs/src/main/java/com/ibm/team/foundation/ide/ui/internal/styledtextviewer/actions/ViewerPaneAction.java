// Stand-in for the team platform's viewer pane action (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

public abstract class ViewerPaneAction extends org.eclipse.jface.action.Action implements org.eclipse.ui.texteditor.IUpdate {

	// Stand-in: an action on the active viewer part of an editor (e.g. delete in it).
	private ViewerPart fViewerPart;

	public ViewerPaneAction(String text, String toolTipText, String commandId, org.eclipse.jface.resource.ImageDescriptor image) {
		super(text);
		setToolTipText(toolTipText);
		setActionDefinitionId(commandId);
		setImageDescriptor(image);
	}

	public void setViewerPart(ViewerPart viewerPart) {
		fViewerPart = viewerPart;
	}

	public ViewerPart getViewerPart() {
		return fViewerPart;
	}

	/** Updates the enablement for the viewer part. */
	public abstract void update();
}
