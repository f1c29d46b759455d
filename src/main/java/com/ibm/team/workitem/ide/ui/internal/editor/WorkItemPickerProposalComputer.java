/*
 * Offers content assist a single proposal that, when applied, opens a work item selection dialog
 * seeded with the word before the caret and inserts a reference to the chosen item.
 * computeCompletionProposals takes the team repository from the context's provider when there is
 * one and wraps it, with the configured ReferenceInsertionStrategy, in a WorkItemPickerProposal.
 * On apply, the proposal computes the prefix, runs the dialog and turns the chosen handle into a
 * URI reference through Hyperlinks. It then hands insertion to the strategy. The caret offset
 * returned by the strategy is stored and later reported by getSelection, so getSelection depends
 * on apply having run first.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.AdditionalInformationInput;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.CompletionProposal;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContext;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContextProviderContentAssistContext;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.IContentAssistProposalsComputer;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ReferenceInsertionStrategy;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.TeamContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Computer that creates a CompletionProposal for inserting a work item reference as computed by its 
 * configured ReferenceInsertionStrategy.
 * 
 */
public class WorkItemPickerProposalComputer implements IContentAssistProposalsComputer {
    
    private static final class WorkItemPickerProposal extends CompletionProposal  {

        private final ReferenceInsertionStrategy fInsertionStrategy;
        /**
         * Stays 0 until a successful insert; if the dialog is cancelled or the strategy throws,
         * getSelection reports offset 0.
         */
        private int fNewOffset;
        private final ITeamRepository fTeamRepository;

        public WorkItemPickerProposal(int startOffset, ReferenceInsertionStrategy insertionStrategy, ITeamRepository teamRepository) {
            super(Messages.WorkItemPickerProposalComputer_PROPOSAL_LABEL, null);
            fInsertionStrategy = insertionStrategy;
            fTeamRepository = teamRepository;
        }

        @Override
        public void apply(IDocument document, char trigger, int offset) {
            // Starts empty so that a BadLocationException from getPrefix still leaves the dialog
            // an initial pattern.
            String prefix = ""; //$NON-NLS-1$
            try {
                prefix = getPrefix(document, offset);
            } catch (BadLocationException e) {
                WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
            }
			
            WorkItemSelectionDialog addDialog;
            // With a repository from the context, the dialog is bound to it; without one, the
            // constructor without a repository is used.
            if (fTeamRepository != null) {
                addDialog = new WorkItemSelectionDialog(getShell(), fTeamRepository, false);
            } else {
                addDialog = new WorkItemSelectionDialog(getShell(), false);
            }
            // The typed word becomes the dialog's search text, with the caret placed after it.
            addDialog.setInitialPattern(prefix, WorkItemSelectionDialog.CaretPosition.END);
            IWorkItemHandle result = addDialog.getSingleWorkItem();

            // A cancelled dialog yields null, and the document and fNewOffset are left untouched.
            if (result == null)
                return;
            
            URIReference wiRef = Hyperlinks.create(result, new NullProgressMonitor());
            
            try {
                // The strategy receives the reference, the handle, the offset and the prefix, and
                // returns the offset where the caret should land afterwards.
                fNewOffset = fInsertionStrategy.insert(wiRef, result, document, offset, prefix);
            } catch (CoreException e) {
                WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
            }
        }



		@Override
        protected AdditionalInformationInput getAdditionaInformationInput(IProgressMonitor monitor) {
			String description = Messages.WorkItemPickerProposalComputer_PROPOSAL_DESCRIPTION;
			return new AdditionalInformationInput(description, description);
        }

        @Override
        public Point getSelection(IDocument document) {
            return new Point(fNewOffset, 0);
        }

        /**
         * Returning true keeps the proposal valid at any offset, whatever has been typed since it
         * was computed.
         */
        @Override
        public boolean isValidFor(IDocument document, int offset) {
            return true;
        }

        /**
         * Walks backward from offset until whitespace or the document start and returns the run of
         * non-whitespace characters. Example: "fix bug 12" at offset 10 reads '2', '1', then stops
         * at the space (i=7), so it returns get(8, 2) = "12". At offset 0 it returns get(0, 0), an
         * empty string. It returns null for a null document or an offset past the end.
         */
        private static String getPrefix(IDocument doc, int offset) throws BadLocationException {
            if (doc == null || offset > doc.getLength())
                return null;
            int i = offset;
            int length= 0;
            while (--i >= 0 && !Character.isWhitespace(doc.getChar(i))) {
                length++;
            }
            
            return doc.get(i + 1, length);
        }
        
        private Shell getShell() {
            // Needs an active workbench window, so apply is expected to run on the UI thread while
            // a window is active.
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        }

        
    }

    /**
     * Shared by every proposal this computer creates.
     */
    private final ReferenceInsertionStrategy fInsertionStrategy;

    public WorkItemPickerProposalComputer(ReferenceInsertionStrategy insertionStrategy) {
        fInsertionStrategy = insertionStrategy;
    }

    /**
     * Both session callbacks do nothing because the computer keeps no per-session state.
     */
    @Override
    public void sessionStarted() {
        // Empty implementation
    }

    @Override
    public void sessionEnded() {
        // Empty implementation
    }

    @Override
    public List<ICompletionProposal> computeCompletionProposals(ContentAssistContext context) {
        // Stays null unless the context is a ContextProviderContentAssistContext whose provider is
        // a TeamContextProvider; null makes the dialog open without a fixed repository.
        ITeamRepository origin = null;
        if (context instanceof ContextProviderContentAssistContext) {
            ContentAssistContextProvider contentAssistContextProvider = ((ContextProviderContentAssistContext)context).getContextProvider();
            if (contentAssistContextProvider instanceof TeamContextProvider) {
                origin = ((TeamContextProvider)contentAssistContextProvider).getTeamRepository();
            }
        }
        // Exactly one proposal is returned on every call, regardless of the text at the offset.
        List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
        proposals.add(new WorkItemPickerProposal(context.getOffset(), fInsertionStrategy, origin));
        return proposals;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

}
