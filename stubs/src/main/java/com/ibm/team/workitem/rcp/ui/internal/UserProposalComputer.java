// Stand-in for the team platform's user proposal computer (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContext;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContextProviderContentAssistContext;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.IContentAssistProposalsComputer;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ReferenceInsertionStrategy;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.TeamContextProvider;
import com.ibm.team.repository.client.ITeamRepository;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class UserProposalComputer implements IContentAssistProposalsComputer {

	// Stand-in: proposes the contributors of the repository whose names or user ids start with the
	// word before the caret (an '@' in front is left out); applying one inserts the user.
	private final ReferenceInsertionStrategy fInsertionStrategy;
	private final boolean fInsertAsLink;

	public UserProposalComputer(ReferenceInsertionStrategy insertionStrategy, boolean insertAsLink) {
		fInsertionStrategy = insertionStrategy;
		fInsertAsLink = insertAsLink;
	}

	/** The letters, digits and '@' right before the offset. */
	static String prefix(IDocument document, int offset) {
		try {
			int start = offset;
			while (start > 0 && (Character.isLetterOrDigit(document.getChar(start - 1)) || document.getChar(start - 1) == '@'))
				start--;
			return document.get(start, offset - start);
		} catch (org.eclipse.jface.text.BadLocationException e) {
			return ""; //$NON-NLS-1$
		}
	}

	public List<ICompletionProposal> computeCompletionProposals(ContentAssistContext context) {
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		if (!(context instanceof ContextProviderContentAssistContext) || !(((ContextProviderContentAssistContext) context).getContextProvider() instanceof TeamContextProvider))
			return result;
		final ITeamRepository repository = ((TeamContextProvider) ((ContextProviderContentAssistContext) context).getContextProvider()).getTeamRepository();
		if (repository == null || context.getDocument() == null)
			return result;
		final String prefix = prefix(context.getDocument(), context.getOffset());
		String match = (prefix.startsWith("@") ? prefix.substring(1) : prefix).toLowerCase(); //$NON-NLS-1$
		try {
			for (final com.ibm.team.repository.common.IContributor contributor : repository.contributorManager().fetchAllContributors(null)) {
				if (contributor.isArchived() || !(contributor.getName().toLowerCase().startsWith(match) || contributor.getUserId().toLowerCase().startsWith(match)))
					continue;
				result.add(new UserResolvableProposal(contributor.getName() + " (" + contributor.getUserId() + ")", null, contributor, fInsertionStrategy, repository) { //$NON-NLS-1$ //$NON-NLS-2$
					@Override
					public void apply(IDocument document, char trigger, int offset) {
						resolveAndInsert(document, offset, prefix, new com.ibm.team.repository.common.IContributorHandle[] { (com.ibm.team.repository.common.IContributorHandle) contributor.getItemHandle() }, fInsertAsLink);
					}
				});
			}
		} catch (com.ibm.team.repository.common.TeamRepositoryException e) {
			org.eclipse.core.runtime.ILog.of(UserProposalComputer.class).error(e.getMessage(), e);
		}
		return result;
	}

	public void sessionStarted() {
	}

	public void sessionEnded() {
	}

	public String getErrorMessage() {
		return null;
	}
}
