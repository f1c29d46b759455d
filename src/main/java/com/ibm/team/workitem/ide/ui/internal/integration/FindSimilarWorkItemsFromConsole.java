package com.ibm.team.workitem.ide.ui.internal.integration;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.TextConsole;

/**
 * Action for finding related work items (i.e. action in the console view).
 */
public class FindSimilarWorkItemsFromConsole extends FindSimilarWorkItemsAction {

	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.workitem.ide.ui.internal.integration.FindSimilarWorkItemsAction#getQueryTitle()
	 */
	@Override
	protected String getQueryTitle() {
		return Messages.FindSimilarWorkItemsFromConsole_SIMILAR_WI_CONSOLE;
	}
	
	/**
	 * Extract the summary from the selection.
	 * @param selection
	 * @return
	 */
	protected String extractSummary(ISelection selection) {
		// Only a text selection in a text console can be resolved; anything else yields null,
		// which the base action turns into an empty summary.
		if (selection instanceof ITextSelection && getPart() instanceof IConsoleView && ((IConsoleView)getPart()).getConsole() instanceof TextConsole) {
			String content = IntegrationUtils.extractContentFromConsole((ITextSelection)selection, (IConsoleView)getPart());
			Document document = new Document(content);
			try {
				// The summary is the first line of the extracted block, not of the raw selection.
				String line = IntegrationUtils.getLines(document, 0, 1);
				if (line == null)
					return null;
				return line.trim();
			} catch (BadLocationException x) {}
		}
		return null;
	}
	
	/**
	 * Extract content of work item.
	 * @param selection
	 * @return
	 */
	protected String extractContent(ISelection selection) {
		if (selection instanceof ITextSelection && getPart() instanceof IConsoleView && ((IConsoleView)getPart()).getConsole() instanceof TextConsole) {
			return IntegrationUtils.extractContentFromConsole((ITextSelection)selection, (IConsoleView)getPart());
		}
		return null;
	}
	
	/**
	 * Update the enablement of the action.
	 * @param action
	 * @param selection
	 */
	protected void updateEnablement(IAction action, ISelection selection) {
		// Always enabled, because the console selection is only resolved when the action runs.
		action.setEnabled(true);
	}

}
