/*
 * Offers a single content-assist proposal that opens a team contributor selection dialog and
 * inserts the chosen users into the document. A proposal is produced only when the assist context
 * comes from a team context provider that has a repository; every other context yields an empty
 * list. The insertion strategy and link flag pass from the computer to each proposal, and the
 * resolving and inserting is done by the inherited resolveAndInsert.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.AdditionalInformationInput;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContext;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContextProviderContentAssistContext;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.IContentAssistProposalsComputer;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ReferenceInsertionStrategy;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.TeamContextProvider;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.rcp.ui.internal.UserResolvableProposal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.window.Window;

public class UserPickerProposalComputer implements IContentAssistProposalsComputer {
    
    private final boolean fInsertAsLink;
    private final ReferenceInsertionStrategy fInsertionStrategy;
    
    /**
     * Without an explicit flag, users are inserted as links.
     */
    public UserPickerProposalComputer(ReferenceInsertionStrategy insertionStrategy) {
        this.fInsertionStrategy = insertionStrategy;
        fInsertAsLink = true;
    }
    
    public UserPickerProposalComputer(ReferenceInsertionStrategy insertionStrategy, boolean insertAsLink) {
        this.fInsertionStrategy = insertionStrategy;
        this.fInsertAsLink = insertAsLink;
    }

    private static final class UserPickerProposal extends UserResolvableProposal {

        private final boolean fInsertAsLink;
        
        public UserPickerProposal(int startOffset, ReferenceInsertionStrategy insertionStrategy, ITeamRepository repository, boolean insertAsLink) {
            // Only the label comes from the messages; the two null arguments leave the other
            // display details unset, and the strategy and repository go to the superclass for
            // insertion.
            super(Messages.UserPickerProposalComputer_ADD_MORE_USERS_LABEL, null, null, insertionStrategy, repository);
            fInsertAsLink = insertAsLink;
        }

        /**
         * Users are chosen only when the proposal is applied, not when proposals are computed;
         * cancelling the dialog inserts nothing.
         */
        public void apply(IDocument document, char trigger, int offset) {
            TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(getShell(), fTeamRepository);
            if (dialog.open() != Window.OK) return;
            final IContributorHandle[] contributorHandles = dialog.getContributorResult();
            resolveAndInsert(document, offset, contributorHandles, Messages.UserPickerProposalComputer_RESOLVE_PROGRESS_LABEL, fInsertAsLink);
        }

        protected AdditionalInformationInput getAdditionaInformationInput(IProgressMonitor monitor) {
            final String text = Messages.UserPickerProposalComputer_ADD_MORE_USERS_DESCRIPTION;
            // The same description text is used for both arguments of the additional information.
            return new AdditionalInformationInput(text, text);
        }

        public boolean isValidFor(IDocument document, int offset) {
            return true; // always available
        }
        
    }
    
    /**
     * Each call builds a fresh one-element list, so the proposal's offset always matches the
     * current context.
     */
    public List<ICompletionProposal> computeCompletionProposals(ContentAssistContext context) {
        if (context instanceof ContextProviderContentAssistContext) {
            ContentAssistContextProvider contextProvider = ((ContextProviderContentAssistContext)context).getContextProvider();
            if (contextProvider instanceof TeamContextProvider) {
                final ITeamRepository repository = ((TeamContextProvider)contextProvider).getTeamRepository();
                if (repository != null) {
                    final ArrayList<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
                    result.add(new UserPickerProposal(context.getOffset(), fInsertionStrategy, repository, fInsertAsLink));
                    return result;
                }
            }
        }
        // Returns the shared immutable empty list.
        return Collections.emptyList();
    }

    /**
     * The computer keeps no state across assist sessions, so the session callbacks do nothing.
     */
    public void sessionStarted() {
    }

    public void sessionEnded() {
    }

    /**
     * This computer never reports an error message.
     */
    public String getErrorMessage() {
        return null;
    }
}
