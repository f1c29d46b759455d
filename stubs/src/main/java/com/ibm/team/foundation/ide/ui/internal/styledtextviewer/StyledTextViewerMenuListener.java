// Stand-in for the team platform's styled text viewer menu listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

public class StyledTextViewerMenuListener implements org.eclipse.jface.action.IMenuListener {

    // Stand-in: fills the context menu of a styled text field with cut, copy and paste.
    private final StyledTextViewerSupport fViewerSupport;

    public StyledTextViewerMenuListener(StyledTextViewerSupport viewerSupport) {
        fViewerSupport = viewerSupport;
    }

    public StyledTextViewerSupport getViewerSupport() {
        return fViewerSupport;
    }

    public void menuAboutToShow(org.eclipse.jface.action.IMenuManager manager) {
        manager.add(operation("Cut", org.eclipse.jface.text.ITextOperationTarget.CUT)); //$NON-NLS-1$
        manager.add(operation("Copy", org.eclipse.jface.text.ITextOperationTarget.COPY)); //$NON-NLS-1$
        manager.add(operation("Paste", org.eclipse.jface.text.ITextOperationTarget.PASTE)); //$NON-NLS-1$
    }

    private org.eclipse.jface.action.IAction operation(String text, final int operation) {
        final org.eclipse.jface.text.source.SourceViewer viewer = fViewerSupport.getSourceViewer();
        org.eclipse.jface.action.Action action = new org.eclipse.jface.action.Action(text) {
            @Override
            public void run() {
                viewer.doOperation(operation);
            }
        };
        action.setEnabled(viewer != null && viewer.canDoOperation(operation));
        return action;
    }
}
