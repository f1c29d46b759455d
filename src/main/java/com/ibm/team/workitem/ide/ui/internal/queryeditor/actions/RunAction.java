/*
 * Runs the query open in the active editor and shows its results. The workbench sets the target
 * editor through the delegate methods. run turns the working copy's editable statement into a
 * Statement, so the working copy's current edits are what gets run. It then passes that statement,
 * with the descriptor's repository, project area and name, to QueriesUI.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.actions;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorInput;
import com.ibm.team.workitem.rcp.ui.QueriesUI;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;

public class RunAction extends Action implements IEditorActionDelegate {
	private IEditorPart fTargetEditor;

	//IEditorActionDelegate
	
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		this.fTargetEditor = targetEditor;
	}
	
	/**
	 * Delegate entry point; it forwards to run so both entry paths behave alike.
	 */
	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Do nothing.
	}

	//Action

	@Override
	public void run() {
		// Requires setActiveEditor to have stored an editor first. Inputs other than
		// QueryEditorInput are ignored.
		if (fTargetEditor.getEditorInput() instanceof QueryEditorInput) {
			QueryEditorInput input = (QueryEditorInput) fTargetEditor.getEditorInput();
			IQueryDescriptor descriptor = input.getWorkingCopy().getQueryDescriptor();
			Statement statement = input.getWorkingCopy().getEditableStatement().createStatement();

			// The descriptor's origin is expected to be an ITeamRepository.
			ITeamRepository repository = (ITeamRepository) descriptor.getOrigin();
			IWorkbenchWindow window = fTargetEditor.getEditorSite().getWorkbenchWindow();
			
			QueriesUI.showQueryResults(window, repository, descriptor.getProjectArea(), descriptor.getName(), statement);
		}
	}
}
