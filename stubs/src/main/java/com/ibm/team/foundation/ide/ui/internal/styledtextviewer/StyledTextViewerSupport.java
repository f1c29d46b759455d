// Stand-in for the team platform's styled text viewer support (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import com.ibm.team.jface.internal.util.TextViewerDecorator;
import com.ibm.team.ui.editor.ITeamFormPartSite;

/** Makes and configures the source viewer of a styled text field, with its decorators. */
public class StyledTextViewerSupport {

    private final List<TextViewerDecorator> fDecorators = new ArrayList<TextViewerDecorator>();
    private Point fMargin;
    private int fStyle = SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;
    private ITeamFormPartSite fSite;
    private SourceViewer fSourceViewer;

    /** The decorators installed on the viewer when it is made, in order. */
    public List<TextViewerDecorator> getTextViewerDecorators() {
        return fDecorators;
    }

    public void setMargin(Point margin) {
        fMargin = margin;
    }

    public void init(ITeamFormPartSite site) {
        fSite = site;
    }

    public void setStyle(int style) {
        fStyle = style;
    }

    public void createContent(Composite parent) {
        fSourceViewer = new SourceViewer(parent, null, null, false, fStyle);
        fSourceViewer.configure(new SourceViewerConfiguration());
        StyledText text = fSourceViewer.getTextWidget();
        if (fMargin != null) {
            text.setMargins(fMargin.x, fMargin.y, fMargin.x, fMargin.y);
        }
        for (TextViewerDecorator decorator : fDecorators) {
            decorator.install(fSourceViewer);
        }
    }

    public SourceViewer getSourceViewer() {
        return fSourceViewer;
    }

    /** Shows the viewer's document again after its context (document or site) changed. */
    public void updateContext() {
        if (fSourceViewer != null && fSourceViewer.getDocument() != null) {
            fSourceViewer.invalidateTextPresentation();
        }
    }

    public void dispose() {
        for (TextViewerDecorator decorator : fDecorators) {
            decorator.uninstall();
        }
        if (fSourceViewer != null && !fSourceViewer.getTextWidget().isDisposed()) {
            fSourceViewer.getTextWidget().dispose();
        }
        fSourceViewer = null;
    }
}
