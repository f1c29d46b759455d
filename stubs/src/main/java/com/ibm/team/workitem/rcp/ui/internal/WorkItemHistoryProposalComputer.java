// Stand-in for the team platform's work item history proposal computer (not served by any registry): only what this plug-in calls.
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

public class WorkItemHistoryProposalComputer implements IContentAssistProposalsComputer {

	// Stand-in: proposes the recently opened work items (ClientModel's history) whose labels contain
	// the word before the caret; applying one inserts a link to the work item.
	private final ReferenceInsertionStrategy fInsertionStrategy;

	public WorkItemHistoryProposalComputer(ReferenceInsertionStrategy insertionStrategy) {
		fInsertionStrategy = insertionStrategy;
	}

	public List<ICompletionProposal> computeCompletionProposals(ContentAssistContext context) {
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		if (context.getDocument() == null)
			return result;
		final String prefix = UserProposalComputer.prefix(context.getDocument(), context.getOffset());
		for (final com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry entry : com.ibm.team.workitem.rcp.core.ClientModel.getHistoryManager().getHistoryEntries()) {
			if (!entry.getLabel().toLowerCase().contains(prefix.toLowerCase()))
				continue;
			result.add(new com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.CompletionProposal(entry.getLabel(), null) {
				private int fNewOffset = -1;

				@Override
				public void apply(IDocument document, char trigger, int offset) {
					com.ibm.team.foundation.common.URIReference reference = com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks.createHyperlink(entry.getWorkItem());
					if (reference == null)
						reference = new com.ibm.team.foundation.common.URIReference(entry.getLabel(), entry.getLabel(), null);
					try {
						fNewOffset = fInsertionStrategy.insert(new com.ibm.team.foundation.common.URIReference(entry.getLabel(), entry.getLabel(), reference.getURI()), entry.getWorkItem(), document, offset, prefix);
					} catch (org.eclipse.core.runtime.CoreException e) {
						org.eclipse.core.runtime.ILog.of(WorkItemHistoryProposalComputer.class).error(e.getMessage(), e);
					}
				}

				@Override
				public org.eclipse.swt.graphics.Point getSelection(IDocument document) {
					return fNewOffset < 0 ? null : new org.eclipse.swt.graphics.Point(fNewOffset, 0);
				}
			});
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
