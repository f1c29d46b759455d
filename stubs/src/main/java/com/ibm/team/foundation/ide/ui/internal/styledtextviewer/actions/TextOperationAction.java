// Stand-in for the team platform's text operation action (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

public class TextOperationAction extends org.eclipse.jface.action.Action {

	// Stand-in: runs a text operation (ITextOperationTarget) on the editor's active source viewer.
	private final org.eclipse.ui.IWorkbenchPart fPart;
	private final int fOperation;

	public TextOperationAction(String text, String prefix, java.util.ResourceBundle bundle, org.eclipse.ui.IWorkbenchPart part, int operation) {
		super(text);
		fPart = part;
		fOperation = operation;
	}

	private org.eclipse.jface.text.ITextOperationTarget getTarget() {
		SourceViewerPane pane = fPart.getAdapter(SourceViewerPane.class);
		org.eclipse.jface.text.source.ISourceViewer viewer = pane == null ? null : pane.getLastActiveSourceViewer();
		return viewer instanceof org.eclipse.jface.text.ITextOperationTarget ? (org.eclipse.jface.text.ITextOperationTarget) viewer : null;
	}

	/** Enabled when the active viewer can do the operation. */
	public void update() {
		org.eclipse.jface.text.ITextOperationTarget target = getTarget();
		setEnabled(target != null && target.canDoOperation(fOperation));
	}

	@Override
	public void run() {
		org.eclipse.jface.text.ITextOperationTarget target = getTarget();
		if (target != null && target.canDoOperation(fOperation))
			target.doOperation(fOperation);
	}
}
