/*
 * Builds a work item operation that adds one fixed comment to each work item it is run on. The
 * static factory wraps the given content in a new operation, and execute then takes each working
 * copy, creates a comment from that content and appends it to the copy's comment list.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IComments;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The work item operation that appends the comment.
 */
public class AppendWorkItemCommentOperation extends WorkItemOperation {

	private XMLString fContent;

	private AppendWorkItemCommentOperation(XMLString content) {
		// The profile asks only for the comments property, since execute reads nothing else from
		// the work item.
		super(Messages.AppendWorkItemCommentOperation_ADD_COMMENT, ItemProfile.createProfile(IWorkItem.ITEM_TYPE, new String[] {IWorkItem.COMMENTS_PROPERTY}));
		fContent = content;
	}
	
	/**
	 * Appends a comment authored by the logged-in contributor to each working copy.
	 */
	protected void execute(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor)
			throws TeamRepositoryException {
		for (int i = 0; i < workingCopies.length; i++) {
			WorkItemWorkingCopy workingCopy = workingCopies[i];
			IComments comments = workingCopy.getWorkItem().getComments();
			// The author is looked up per copy from that copy's own repository, while the same
			// content object is reused for every copy.
			IComment comment = comments.createComment(workingCopy.getTeamRepository().loggedInContributor(),
					fContent);
			comments.append(comment);
		}
	}
	
	public static WorkItemOperation createCommentOperation(XMLString content) {
		return new AppendWorkItemCommentOperation(content);
	}
}
