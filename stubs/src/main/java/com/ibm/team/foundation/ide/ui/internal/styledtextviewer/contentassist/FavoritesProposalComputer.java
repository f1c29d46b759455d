// Stand-in for the team platform's favorites proposal computer (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist;

public class FavoritesProposalComputer implements IContentAssistProposalsComputer {

	// Stand-in: the stand-in platform keeps no favorites, so there is nothing to propose.
	public FavoritesProposalComputer(ReferenceInsertionStrategy insertionStrategy) {
	}

	public java.util.List<org.eclipse.jface.text.contentassist.ICompletionProposal> computeCompletionProposals(ContentAssistContext context) {
		return new java.util.ArrayList<org.eclipse.jface.text.contentassist.ICompletionProposal>();
	}

	public void sessionStarted() {
	}

	public void sessionEnded() {
	}

	public String getErrorMessage() {
		return null;
	}
}
