// Stand-in for the team platform's styled viewer configuration (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

public abstract class StyledViewerConfiguration extends org.eclipse.jface.text.source.SourceViewerConfiguration {

    // Stand-in: the configuration of a styled text viewer: the resources, the link context, the
    // spell checking and the content assist it was made with.
    private final org.eclipse.jface.resource.ResourceManager fResourceManager;
    private final com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider fContextProvider;
    private final boolean fSpellCheck;
    private final com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistProposalCategory[] fCategories;
    private final com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider fContentAssistContextProvider;

    public StyledViewerConfiguration(org.eclipse.jface.resource.ResourceManager resourceManager, com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider contextProvider, boolean spellCheck,
            com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistProposalCategory[] categories,
            com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider contentAssistContextProvider) {
        fResourceManager = resourceManager;
        fContextProvider = contextProvider;
        fSpellCheck = spellCheck;
        fCategories = categories;
        fContentAssistContextProvider = contentAssistContextProvider;
    }

    public org.eclipse.jface.resource.ResourceManager getResourceManager() {
        return fResourceManager;
    }

    public com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider getContextProvider() {
        return fContextProvider;
    }

    public boolean isSpellCheck() {
        return fSpellCheck;
    }

    public com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistProposalCategory[] getContentAssistProposalCategories() {
        return fCategories;
    }

    public com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider getContentAssistContextProvider() {
        return fContentAssistContextProvider;
    }

    /**
     * The links of the text: the links of a styled document, and the links found in its lines (URLs,
     * work item references and the like, and the stack frames the contributions of
     * com.ibm.team.workitem.ide.ui.lineScanner find); each opens through its hyperlink handler.
     */
    @Override
    public org.eclipse.jface.text.hyperlink.IHyperlinkDetector[] getHyperlinkDetectors(org.eclipse.jface.text.source.ISourceViewer sourceViewer) {
        return new org.eclipse.jface.text.hyperlink.IHyperlinkDetector[] { (viewer, region, canShowMultipleHyperlinks) -> {
            java.util.List<org.eclipse.jface.text.hyperlink.IHyperlink> result = new java.util.ArrayList<org.eclipse.jface.text.hyperlink.IHyperlink>();
            for (com.ibm.team.foundation.rcp.core.text.ReferencePosition link : getLinks(viewer.getDocument()))
                if (link.includes(region.getOffset()))
                    result.add(new org.eclipse.jface.text.hyperlink.IHyperlink() {
                        public org.eclipse.jface.text.IRegion getHyperlinkRegion() {
                            return new org.eclipse.jface.text.Region(link.getOffset(), link.getLength());
                        }

                        public String getTypeLabel() {
                            return null;
                        }

                        public String getHyperlinkText() {
                            return String.valueOf(link.getReference());
                        }

                        public void open() {
                            com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks.openHyperlink(link.getReference(), fContextProvider, null);
                        }
                    });
            return result.isEmpty() ? null : result.toArray(new org.eclipse.jface.text.hyperlink.IHyperlink[result.size()]);
        } };
    }

    /** Shows the links of the text underlined in the link colour. */
    @Override
    public org.eclipse.jface.text.presentation.IPresentationReconciler getPresentationReconciler(org.eclipse.jface.text.source.ISourceViewer sourceViewer) {
        class LinkStyler implements org.eclipse.jface.text.presentation.IPresentationDamager, org.eclipse.jface.text.presentation.IPresentationRepairer {
            private org.eclipse.jface.text.IDocument fDocument;

            public void setDocument(org.eclipse.jface.text.IDocument document) {
                fDocument = document;
            }

            public org.eclipse.jface.text.IRegion getDamageRegion(org.eclipse.jface.text.ITypedRegion partition, org.eclipse.jface.text.DocumentEvent event, boolean documentPartitioningChanged) {
                return new org.eclipse.jface.text.Region(0, fDocument.getLength());
            }

            public void createPresentation(org.eclipse.jface.text.TextPresentation presentation, org.eclipse.jface.text.ITypedRegion damage) {
                for (com.ibm.team.foundation.rcp.core.text.ReferencePosition link : getLinks(fDocument)) {
                    org.eclipse.swt.custom.StyleRange style = new org.eclipse.swt.custom.StyleRange(link.getOffset(), link.getLength(), org.eclipse.jface.resource.JFaceColors.getHyperlinkText(org.eclipse.swt.widgets.Display.getCurrent()), null);
                    style.underline = true;
                    presentation.mergeStyleRange(style);
                }
            }
        }
        org.eclipse.jface.text.presentation.PresentationReconciler reconciler = new org.eclipse.jface.text.presentation.PresentationReconciler();
        LinkStyler styler = new LinkStyler();
        reconciler.setDamager(styler, org.eclipse.jface.text.IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(styler, org.eclipse.jface.text.IDocument.DEFAULT_CONTENT_TYPE);
        return reconciler;
    }

    /** The links of the document, by offset: its own ones, then the ones found in its lines that overlap none of these. */
    public java.util.List<com.ibm.team.foundation.rcp.core.text.ReferencePosition> getLinks(org.eclipse.jface.text.IDocument document) {
        java.util.List<com.ibm.team.foundation.rcp.core.text.ReferencePosition> links = new java.util.ArrayList<com.ibm.team.foundation.rcp.core.text.ReferencePosition>();
        if (document instanceof com.ibm.team.foundation.rcp.core.text.StyledDocument)
            links.addAll(java.util.Arrays.asList(((com.ibm.team.foundation.rcp.core.text.StyledDocument) document).getReferencePositions()));
        if (document == null)
            return links;
        com.ibm.team.foundation.common.LinkDetector detector = com.ibm.team.foundation.common.TextLinkDetectorManager.getDefault().createLinkDetector();
        detector.setContext(fContextProvider);
        try {
            for (int line = 0; line < document.getNumberOfLines(); line++) {
                org.eclipse.jface.text.IRegion info = document.getLineInformation(line);
                String text = document.get(info.getOffset(), info.getLength());
                java.util.List<com.ibm.team.foundation.rcp.core.text.ReferencePosition> found = new java.util.ArrayList<com.ibm.team.foundation.rcp.core.text.ReferencePosition>();
                for (com.ibm.team.foundation.common.DetectedTextLink link : detector.match(text))
                    for (java.net.URI uri : link.createURIs())
                        found.add(new com.ibm.team.foundation.rcp.core.text.ReferencePosition(info.getOffset() + link.getOffset(), link.getLength(), uri, true));
                for (Object scanner : lineScanners())
                    for (com.ibm.team.foundation.rcp.core.text.ReferencePosition link : (com.ibm.team.foundation.rcp.core.text.ReferencePosition[]) scanner.getClass().getMethod("scan", String.class).invoke(scanner, text)) //$NON-NLS-1$
                        found.add(new com.ibm.team.foundation.rcp.core.text.ReferencePosition(info.getOffset() + link.getOffset(), link.getLength(), link.getReference(), true));
                for (com.ibm.team.foundation.rcp.core.text.ReferencePosition link : found)
                    if (links.stream().noneMatch(other -> other.overlapsWith(link.getOffset(), link.getLength())))
                        links.add(link);
            }
        } catch (org.eclipse.jface.text.BadLocationException | ReflectiveOperationException e) {
            org.eclipse.core.runtime.ILog.of(StyledViewerConfiguration.class).error(e.getMessage(), e);
        }
        links.sort(java.util.Comparator.comparingInt(org.eclipse.jface.text.Position::getOffset));
        return links;
    }

    private static java.util.List<Object> fgLineScanners;

    /** The line scanners contributed to com.ibm.team.workitem.ide.ui.lineScanner (they find stack frames), in contribution order. */
    private static synchronized java.util.List<Object> lineScanners() {
        if (fgLineScanners == null) {
            fgLineScanners = new java.util.ArrayList<Object>();
            if (org.eclipse.core.runtime.Platform.getExtensionRegistry() != null)
                for (org.eclipse.core.runtime.IConfigurationElement element : org.eclipse.core.runtime.Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.team.workitem.ide.ui", "lineScanner")) { //$NON-NLS-1$ //$NON-NLS-2$
                    Object scanner = team.platform.stubs.internal.Contributions.create(element);
                    if (scanner != null)
                        fgLineScanners.add(scanner);
                }
        }
        return fgLineScanners;
    }
}
