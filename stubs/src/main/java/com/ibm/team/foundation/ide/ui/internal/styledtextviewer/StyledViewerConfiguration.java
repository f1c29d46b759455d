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
}
