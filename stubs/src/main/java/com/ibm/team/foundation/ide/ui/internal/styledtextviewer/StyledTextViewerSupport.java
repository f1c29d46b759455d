// Stand-in for the team platform's styled text viewer support (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.source.SourceViewer;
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
        // links open in the context of the part's site (e.g. the work item of an editor)
        com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider context = fSite == null ? null
                : (com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider) fSite.getAdapter(com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider.class);
        if (context == null) {
            context = new com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider(null);
            ((com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider) context).setUIContext(parent.getShell());
        }
        final StyledViewerConfiguration configuration = new StyledViewerConfiguration(org.eclipse.jface.resource.JFaceResources.getResources(), context, false, fCategories, fContextProvider) {
        };
        fSourceViewer.configure(configuration);
        StyledText text = fSourceViewer.getTextWidget();
        // a click (no drag, no modifier) on a link of a read-only text opens it; Ctrl+click opens links anywhere
        text.addListener(SWT.MouseUp, event -> {
            if (event.button != 1 || (event.stateMask & SWT.MODIFIER_MASK) != 0 || fSourceViewer == null || fSourceViewer.isEditable() || text.getSelectionCount() > 0)
                return;
            int offset = text.getOffsetAtPoint(new Point(event.x, event.y));
            if (offset == -1)
                return;
            for (com.ibm.team.foundation.rcp.core.text.ReferencePosition link : configuration.getLinks(fSourceViewer.getDocument()))
                if (link.includes(offset)) {
                    com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks.openHyperlink(link.getReference(), configuration.getContextProvider(), null);
                    return;
                }
        });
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
        // a viewer whose widget is gone already (disposed with its parent) has no text widget
        if (fSourceViewer != null && fSourceViewer.getTextWidget() != null && !fSourceViewer.getTextWidget().isDisposed()) {
            fSourceViewer.getTextWidget().dispose();
        }
        fSourceViewer = null;
    }

    /** The provider of the viewer's selection, for contributions to its context menu. */
    public org.eclipse.jface.viewers.ISelectionProvider getStructuredSelectionProvider() {
        return fSourceViewer == null ? null : fSourceViewer.getSelectionProvider();
    }

    // Content assist: the proposal categories (repeated assist steps through them) and what the
    // text is about; installed on the viewer by a decorator when the content is created.
    private com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistProposalCategory[] fCategories;
    private com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider fContextProvider;
    private boolean fUseOverviewRuler;
    private boolean fUseProjectionViewer;

    public void setContentAssistProposalCategories(com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistProposalCategory[] categories) {
        if (fCategories == null) {
            fDecorators.add(new ContentAssistDecorator());
        }
        fCategories = categories;
    }

    public void setContentAssistContextProvider(com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider contextProvider) {
        fContextProvider = contextProvider;
    }

    public com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider getContentAssistContextProvider() {
        return fContextProvider;
    }

    /** Gives the viewer a context menu that the listener fills each time it shows. */
    public void setContextMenuListener(final org.eclipse.jface.action.IMenuListener listener) {
        fDecorators.add(new TextViewerDecorator() {
            private org.eclipse.jface.action.MenuManager fMenuManager;

            @Override
            public void install(org.eclipse.jface.text.TextViewer textViewer) {
                fMenuManager = new org.eclipse.jface.action.MenuManager();
                fMenuManager.setRemoveAllWhenShown(true);
                fMenuManager.addMenuListener(listener);
                textViewer.getTextWidget().setMenu(fMenuManager.createContextMenu(textViewer.getTextWidget()));
            }

            @Override
            public void uninstall() {
                if (fMenuManager != null) {
                    fMenuManager.dispose();
                }
            }
        });
    }

    /** Whether the viewer is to show an overview ruler (the stand-in's viewers have no rulers). */
    public void setUseOverviewRuler(boolean useOverviewRuler) {
        fUseOverviewRuler = useOverviewRuler;
    }

    /** Whether the viewer is to fold (the stand-in's viewers do not fold). */
    public void setUseProjectionViewer(boolean useProjectionViewer) {
        fUseProjectionViewer = useProjectionViewer;
    }

    /** Shows the links of the text again after the base they are relative to changed. */
    public void updateBaseURI() {
        updateContext();
    }

    /**
     * Installs a content assistant: Ctrl+Space shows the proposals of the first category, each
     * further Ctrl+Space those of the next one.
     */
    private class ContentAssistDecorator extends TextViewerDecorator implements org.eclipse.jface.text.contentassist.IContentAssistProcessor {
        private org.eclipse.jface.text.contentassist.ContentAssistant fAssistant;
        private org.eclipse.jface.text.TextViewer fViewer;
        private int fCategory;
        private String fErrorMessage;
        private final org.eclipse.swt.custom.VerifyKeyListener fKeyListener = event -> {
            if ((event.stateMask & org.eclipse.swt.SWT.MOD1) != 0 && event.character == ' ') {
                event.doit = false;
                fAssistant.showPossibleCompletions();
            }
        };

        @Override
        public void install(org.eclipse.jface.text.TextViewer textViewer) {
            fViewer = textViewer;
            fAssistant = new org.eclipse.jface.text.contentassist.ContentAssistant();
            fAssistant.setContentAssistProcessor(this, org.eclipse.jface.text.IDocument.DEFAULT_CONTENT_TYPE);
            fAssistant.setRepeatedInvocationMode(true);
            fAssistant.setStatusLineVisible(true);
            fAssistant.addCompletionListener(new org.eclipse.jface.text.contentassist.ICompletionListener() {
                public void assistSessionStarted(org.eclipse.jface.text.contentassist.ContentAssistEvent event) {
                    fCategory = 0;
                    for (com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistProposalCategory category : fCategories)
                        for (com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.IContentAssistProposalsComputer computer : category.getComputers())
                            computer.sessionStarted();
                }

                public void assistSessionEnded(org.eclipse.jface.text.contentassist.ContentAssistEvent event) {
                    for (com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistProposalCategory category : fCategories)
                        for (com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.IContentAssistProposalsComputer computer : category.getComputers())
                            computer.sessionEnded();
                }

                public void selectionChanged(org.eclipse.jface.text.contentassist.ICompletionProposal proposal, boolean smartToggle) {
                }
            });
            fAssistant.install(textViewer);
            textViewer.appendVerifyKeyListener(fKeyListener);
        }

        @Override
        public void uninstall() {
            if (fAssistant != null) {
                fAssistant.uninstall();
            }
            if (fViewer != null && fViewer.getTextWidget() != null && !fViewer.getTextWidget().isDisposed()) {
                fViewer.removeVerifyKeyListener(fKeyListener);
            }
        }

        public org.eclipse.jface.text.contentassist.ICompletionProposal[] computeCompletionProposals(org.eclipse.jface.text.ITextViewer viewer, int offset) {
            if (fCategories == null || fCategories.length == 0) {
                return new org.eclipse.jface.text.contentassist.ICompletionProposal[0];
            }
            com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistProposalCategory category = fCategories[fCategory % fCategories.length];
            fCategory++;
            fAssistant.setStatusMessage(category.getLabel());
            com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContext context = new com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContextProviderContentAssistContext(viewer, offset, fContextProvider);
            java.util.List<org.eclipse.jface.text.contentassist.ICompletionProposal> proposals = new java.util.ArrayList<org.eclipse.jface.text.contentassist.ICompletionProposal>();
            fErrorMessage = null;
            for (com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.IContentAssistProposalsComputer computer : category.getComputers()) {
                proposals.addAll(computer.computeCompletionProposals(context));
                if (computer.getErrorMessage() != null) {
                    fErrorMessage = computer.getErrorMessage();
                }
            }
            return proposals.toArray(new org.eclipse.jface.text.contentassist.ICompletionProposal[proposals.size()]);
        }

        public org.eclipse.jface.text.contentassist.IContextInformation[] computeContextInformation(org.eclipse.jface.text.ITextViewer viewer, int offset) {
            return null;
        }

        public char[] getCompletionProposalAutoActivationCharacters() {
            return null;
        }

        public char[] getContextInformationAutoActivationCharacters() {
            return null;
        }

        public String getErrorMessage() {
            return fErrorMessage;
        }

        public org.eclipse.jface.text.contentassist.IContextInformationValidator getContextInformationValidator() {
            return null;
        }
    }

    // Every viewer paints its text annotations (the marks of Find All among them).
    {
        fDecorators.add(new AnnotationPaintingDecorator());
    }

    /** Paints the viewer's annotations in its text as the text editors' annotation preferences say. */
    private static class AnnotationPaintingDecorator extends TextViewerDecorator {
        private org.eclipse.ui.texteditor.SourceViewerDecorationSupport fSupport;

        @Override
        public void install(org.eclipse.jface.text.TextViewer textViewer) {
            // without a workbench (plain tests) there are no annotation preferences
            if (!(textViewer instanceof org.eclipse.jface.text.source.ISourceViewer) || !org.eclipse.ui.PlatformUI.isWorkbenchRunning()) {
                return;
            }
            fSupport = new org.eclipse.ui.texteditor.SourceViewerDecorationSupport((org.eclipse.jface.text.source.ISourceViewer) textViewer, null,
                    new org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess(), org.eclipse.ui.editors.text.EditorsUI.getSharedTextColors());
            for (Object preference : new org.eclipse.ui.texteditor.MarkerAnnotationPreferences().getAnnotationPreferences()) {
                fSupport.setAnnotationPreference((org.eclipse.ui.texteditor.AnnotationPreference) preference);
            }
            fSupport.install(org.eclipse.ui.editors.text.EditorsUI.getPreferenceStore());
        }

        @Override
        public void uninstall() {
            if (fSupport != null) {
                fSupport.dispose();
                fSupport = null;
            }
        }
    }
}
