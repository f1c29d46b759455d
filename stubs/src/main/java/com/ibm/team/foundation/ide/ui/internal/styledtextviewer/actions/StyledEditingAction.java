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

	public void setPart(org.eclipse.ui.IWorkbenchPart part) {
		fPart = part;
	}

	public org.eclipse.ui.IWorkbenchPart getPart() {
		return fPart;
	}

	public void setSourceViewer(org.eclipse.jface.text.source.ISourceViewer sourceViewer) {
		fSourceViewer = sourceViewer;
	}

	public org.eclipse.jface.text.source.ISourceViewer getSourceViewer() {
		return fSourceViewer;
	}
}
