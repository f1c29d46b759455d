// Stand-in for the team platform's context provider content assist context (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist;

public class ContextProviderContentAssistContext extends com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContext {

	// Stand-in: a content assist context that knows what the text is about (its context provider).
	private final ContentAssistContextProvider fContextProvider;

	public ContextProviderContentAssistContext(org.eclipse.jface.text.ITextViewer viewer, int offset, ContentAssistContextProvider contextProvider) {
		super(viewer, offset);
		fContextProvider = contextProvider;
	}

	public ContentAssistContextProvider getContextProvider() {
		return fContextProvider;
	}
}
