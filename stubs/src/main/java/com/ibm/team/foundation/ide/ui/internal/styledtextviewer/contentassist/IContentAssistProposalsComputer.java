// Stand-in for the team platform's content assist proposals computer (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist;

public interface IContentAssistProposalsComputer {

	/** The proposals for the context. */
	java.util.List<org.eclipse.jface.text.contentassist.ICompletionProposal> computeCompletionProposals(ContentAssistContext context);

	void sessionStarted();

	void sessionEnded();

	/** The error of the last computation, or null. */
	String getErrorMessage();
}
