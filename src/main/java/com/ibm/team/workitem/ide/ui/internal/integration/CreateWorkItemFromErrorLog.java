/*
 * Creates a work item from the single entry selected in an error log view. Run reads the view's
 * current selection itself instead of tracking selection changes, and turns the selected element
 * into a LogEntry. It then starts an operation that fills in the new work item: the first message
 * line becomes the summary, the session data becomes the description, and a non-empty stack
 * becomes the new comment. Nothing happens without a part, a selection provider and one log entry.
 */
package com.ibm.team.workitem.ide.ui.internal.integration;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class CreateWorkItemFromErrorLog implements IViewActionDelegate {

	private IWorkbenchPart fPart;

	/*
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		
		// init must have run first; without a view or a selection provider the action does
		// nothing.
		if (fPart == null || fPart.getSite().getSelectionProvider() == null)
			return;
		
		ISelection selection= fPart.getSite().getSelectionProvider().getSelection();
		final LogEntry logEntry = getLogEntry(selection);
		
		if (logEntry == null)
			return;
		
		WorkItemOperation op= new InitializeWorkItemOperation(Messages.CreateWorkItemAction_CREATING_WORKITEM, fPart) {
			@Override
			protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
				initialize(workingCopy, logEntry, true);
			}
		};
		WorkItemUI.createWorkItem(fPart.getSite().getShell(), null, op);
	}

	/*
	 * @see IViewActionDelegate#init(IViewPart)
	 */
	public void init(IViewPart view) {
		fPart= view;
	}

	/*
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		
	}
	
	/**
	 * Run is the only caller and passes true for addSession, so session data is used whenever it
	 * is present.
	 */
	private void initialize(WorkItemWorkingCopy workingCopy, LogEntry logEntry, boolean addSession) {
		IWorkItem workItem= workingCopy.getWorkItem();
		String message= logEntry.getMessage();
		if (message != null) {
			// calculate summary from message
			Document doc= new Document(message);
			try {
				workItem.setHTMLSummary(XMLString.createFromPlainText(IntegrationUtils.getLines(doc, 0, 1).trim()));
			} catch (BadLocationException e) {
				workItem.setHTMLSummary(XMLString.createFromPlainText(message.trim()));
			}			
		}
		String sessionData= logEntry.getSessionData();
		if (addSession && sessionData != null) {
			workItem.setHTMLDescription(XMLString.createFromPlainText(sessionData.trim()));
		}
		// set the comment
		String stack= logEntry.getStack();
		// A missing stack is treated as empty, so no comment is set.
		if (stack == null)
			stack= ""; //$NON-NLS-1$
		stack= stack.trim();
		if (stack.length() > 0) {
			// set the comment
			IWorkItemUIWorkingCopy uiCopy = (IWorkItemUIWorkingCopy)workingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			uiCopy.getNewComment().set(stack);
		}
	}
	
	private LogEntry getLogEntry(ISelection selection) {
		// Only a structured selection of exactly one element passes; LogEntry.create then decides
		// whether that element is usable.
		if (! ((selection instanceof IStructuredSelection) && ((IStructuredSelection)selection).size() == 1))
			return null;
		Object element= ((IStructuredSelection)selection).getFirstElement();
		return LogEntry.create(element);
	}

}
