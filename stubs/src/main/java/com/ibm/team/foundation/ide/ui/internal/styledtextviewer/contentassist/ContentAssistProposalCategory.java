// Stand-in for the team platform's content assist proposal category (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist;

public class ContentAssistProposalCategory {

	// Stand-in: a named group of proposal computers; repeated content assist steps through the categories.
	private final String fLabel;
	private final IContentAssistProposalsComputer[] fComputers;

	public ContentAssistProposalCategory(String label, IContentAssistProposalsComputer[] computers) {
		fLabel = label;
		fComputers = computers;
	}

	public String getLabel() {
		return fLabel;
	}

	public IContentAssistProposalsComputer[] getComputers() {
		return fComputers;
	}
}
