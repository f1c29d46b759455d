// Stand-in for the team platform's style action (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

public class StyleAction extends org.eclipse.jface.action.Action {

    // Stand-in: sets a font style (SWT.BOLD or SWT.ITALIC) on the selected text of a styled document.
    private final int fStyle;
    private final org.eclipse.jface.text.source.ISourceViewer fViewer;

    public StyleAction(String text, int style, String actionDefinitionId, org.eclipse.jface.resource.ImageDescriptor image, org.eclipse.jface.text.source.ISourceViewer viewer) {
        super(text, image);
        fStyle = style;
        fViewer = viewer;
        setActionDefinitionId(actionDefinitionId);
    }

    @Override
    public void run() {
        if (!(fViewer.getDocument() instanceof com.ibm.team.foundation.rcp.core.text.IStyledDocument))
            return;
        com.ibm.team.foundation.rcp.core.text.IStyledDocument document = (com.ibm.team.foundation.rcp.core.text.IStyledDocument) fViewer.getDocument();
        org.eclipse.swt.graphics.Point selection = fViewer.getSelectedRange();
        if (selection.y == 0)
            return;
        String tag = fStyle == org.eclipse.swt.SWT.BOLD ? "b" : "i"; //$NON-NLS-1$ //$NON-NLS-2$
        try {
            String html = document.getHTML(selection.x, selection.y).getXMLText();
            document.replaceHTML(selection.x, selection.y, com.ibm.team.foundation.common.text.XMLString.createFromXMLText("<" + tag + ">" + html + "</" + tag + ">")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        } catch (org.eclipse.jface.text.BadLocationException e) {
            // the selection is outside the text: nothing to style
        }
    }
}
