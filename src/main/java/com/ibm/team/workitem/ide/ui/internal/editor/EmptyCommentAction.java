package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.StyledEditingAction;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IComment;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Empties the text of the comments in the current selection of the description/comments section.
 */
public class EmptyCommentAction extends StyledEditingAction {

    public EmptyCommentAction(IWorkbenchPart part, ISourceViewer sourceViewer) {
        super(Messages.EmptyCommentAction_EMPTY_COMMENT, null, null, sourceViewer);
        
        setPart(part);
    }

    
    /**
     * Executes the EmptyCommentAction to empty the comments in the user selection of the document
     */
    @Override
    public void run()
    {
        // get all what we need from the viewer, the selection and the document
        ISourceViewer sourceViewer = getSourceViewer();
        // The cast assumes the viewer's selection provider always yields a text selection.
        ITextSelection selection = (ITextSelection) sourceViewer.getSelectionProvider().getSelection();
        // Only a CommentsDocument can map a text range back to comments, so this action must be
        // installed on a viewer showing one.
        CommentsDocument document = (CommentsDocument) sourceViewer.getDocument();
        // Comments touched by any part of the range are returned, so a partial selection still
        // counts the whole comment.
        List<IComment> comments = document.getComments(selection.getOffset(), selection.getLength());
        if (comments.isEmpty()) // selection does not include any comment
		{
        	MessageDialog.openInformation(sourceViewer.getTextWidget().getShell(), Messages.EmptyCommentAction_NO_COMMENT_SELECTED, Messages.EmptyCommentAction_SELECTION_NOT_INLCUDES_COMMENT);
			return;
		}
        
        // compute comment indexes for message
        String commentIndexList="";
        for (IComment comment : comments) {
        	// Index is the comment's position in the owning work item's full comment list, not in
        	// the selection; the first comment shows as 1, e.g. list position 2 is shown as 3.
        	int commentIndex = ((WorkItem)((EObject)comment).eContainer()).getInternalComments().indexOf(comment)+1; // +1 because comments are indexed beginning with 1 in frontend
			// An empty list means no index has been added yet, so the first index is written bare
			// and later ones are joined with the localized separator pattern.
			if (!commentIndexList.equals("")) //$NON-NLS-1$
        	{
        		commentIndexList = NLS.bind(Messages.EmptyCommentAction_APPEND_COMMENT_INDEX_TO_LIST, commentIndexList, commentIndex);
        	}
        	else
        	{
        		commentIndexList = Integer.toString(commentIndex);
        	}
        }
        
        // open a confirmation dialog for emptying the comments
        String message = NLS.bind(Messages.EmptyCommentAction_EMPTY_FOLLOWING_COMMENTS, commentIndexList);
        boolean result = MessageDialog.openQuestion(
        		sourceViewer.getTextWidget().getShell(),
        		Messages.EmptyCommentAction_EMPTY_COMMENT_DIALOG_TITLE,
                message);
        
        // Nothing is changed unless the user confirms; cancelling leaves every selected comment
        // intact.
        if (result)
        {
        	// empty the corresponding comments 
        	for (IComment comment : comments) {
           	 document.emptyComment(comment);
			}
        }
    }
}
