/*
 * Create work item action for console views. It is always enabled, and it reads content from a
 * text selection only when the active part is a console view showing a text console.
 */
package com.ibm.team.workitem.ide.ui.internal.integration;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.TextConsole;

public class CreateWorkItemFromConsole extends CreateWorkItemAction {
	
	@Override
	protected void updateEnablement(IAction action, ISelection selection) {
		action.setEnabled(true);
	}

	@Override
	protected String extractContent(ISelection selection) {
		if (selection instanceof ITextSelection && getPart() instanceof IConsoleView && ((IConsoleView)getPart()).getConsole() instanceof TextConsole) {
			return IntegrationUtils.extractContentFromConsole((ITextSelection) selection, (IConsoleView) getPart());
		}
		// Null makes the base initializer return without filling in the work item.
		return null;
	}

}
