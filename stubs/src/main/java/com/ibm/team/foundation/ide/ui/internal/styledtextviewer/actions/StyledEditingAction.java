// Stand-in for the team platform's styled editing action (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

public abstract class StyledEditingAction extends org.eclipse.jface.action.Action {

	private org.eclipse.ui.IWorkbenchPart fPart;
	private org.eclipse.jface.text.source.ISourceViewer fSourceViewer;

	protected StyledEditingAction() {
	}

	/** An action with the given label, command (action definition) id and image, acting on the given viewer (may be null). */
	protected StyledEditingAction(String text, String actionDefinitionId, org.eclipse.jface.resource.ImageDescriptor image, org.eclipse.jface.text.source.ISourceViewer sourceViewer) {
		super(text, image);
		setActionDefinitionId(actionDefinitionId);
		fSourceViewer = sourceViewer;
	}

	/** Acts in the part; an action without a viewer of its own follows the source viewer of the part that has (or last had) the focus. */
	public void setPart(org.eclipse.ui.IWorkbenchPart part) {
		if (fPart != null && fPart.getAdapter(SourceViewerPane.class) != null)
			fPart.getAdapter(SourceViewerPane.class).removeActivationListener(fUpdater);
		fPart = part;
		if (fSourceViewer == null && part != null && part.getAdapter(SourceViewerPane.class) != null)
			part.getAdapter(SourceViewerPane.class).addActivationListener(fUpdater);
	}

	private final Runnable fUpdater = this::update;

	/** Updates the enablement when the active viewer changes; the actions say when they can run. */
	public void update() {
	}

	public org.eclipse.ui.IWorkbenchPart getPart() {
		return fPart;
	}

	public void setSourceViewer(org.eclipse.jface.text.source.ISourceViewer sourceViewer) {
		fSourceViewer = sourceViewer;
	}

	/** The viewer set, else the source viewer of the part that has or last had the focus. */
	public org.eclipse.jface.text.source.ISourceViewer getSourceViewer() {
		if (fSourceViewer == null && fPart != null && fPart.getAdapter(SourceViewerPane.class) != null)
			return fPart.getAdapter(SourceViewerPane.class).getLastActiveSourceViewer();
		return fSourceViewer;
	}
}
