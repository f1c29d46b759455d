// Stand-in for the team platform's work item ui working copy (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

public interface IWorkItemUIWorkingCopy {

	// Stand-in: what the editor shows of a work item's working copy (implemented by the plug-in's
	// WorkItemUIWorkingCopy, which a working copy adapts to).

	/** The document of the summary. */
	org.eclipse.jface.text.IDocument getSummary();

	/** The document of the comment being written, added to the comments on save. */
	org.eclipse.jface.text.IDocument getNewComment();

	/** Whether the values of the work item have been resolved. */
	boolean isResolvedWorkItemSet();

	/** Tells its listeners about the changes of the work item, in the UI thread. */
	UIWorkItemListener getUIWorkItemListener();
}
