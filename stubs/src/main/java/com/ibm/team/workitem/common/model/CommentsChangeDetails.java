// Stand-in for the team platform's comments change details (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class CommentsChangeDetails implements org.eclipse.core.runtime.IAdaptable {

	// Stand-in: the details of a change of the comments: the comment that was added.
	private final IComment fComment;

	public CommentsChangeDetails(IComment comment) {
		fComment = comment;
	}

	public IComment getComment() {
		return fComment;
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
