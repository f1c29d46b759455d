package com.ibm.team.workitem.ide.ui.internal.integration;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Action for finding related work items (i.e. action in the error log view).
 */
public class FindSimilarWorkItemsFromErrorLog extends FindSimilarWorkItemsAction {

	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.workitem.ide.ui.internal.integration.FindSimilarWorkItemsAction#getQueryTitle()
	 */
	@Override
	protected String getQueryTitle() {
		return Messages.FindSimilarWorkItemsFromErrorLog_SIMILAR_WI_ERRORLOG;
	}

	/**
	 * Extract the summary from the selection.
	 * @param selection
	 * @return
	 */
	protected String extractSummary(ISelection selection) {
		LogEntry logEntry = getLogEntry(selection);
		if (logEntry != null) {
			// The message may be null; the base action replaces null with an empty summary.
			return logEntry.getMessage();
		}
		return null;
	}
	
	/**
	 * Extract content of work item.
	 * @param selection
	 * @return
	 */
	protected String extractContent(ISelection selection) {
		LogEntry logEntry = getLogEntry(selection);
		if (logEntry != null) {
			String stack = logEntry.getStack();
			// A missing stack gives an empty string, so the content is non-null whenever a log
			// entry was found.
			stack = stack != null ? stack.trim() : ""; //$NON-NLS-1$
			return stack; 
		}
		return null;
	}
	
	/**
	 * Always enabled; an unusable selection just yields empty search terms.
	 */
	protected void updateEnablement(IAction action, ISelection selection) {
		action.setEnabled(true);
	}
	
	/**
	 * Only a single-element structured selection is used; an empty or multiple selection gives
	 * null.
	 */
	private LogEntry getLogEntry(ISelection selection) {
		if (selection instanceof IStructuredSelection &&
			((IStructuredSelection)selection).size() == 1) {
			Object elt = ((IStructuredSelection)selection).getFirstElement();
			return LogEntry.create(elt);	
		}
		return null;
	}

}
