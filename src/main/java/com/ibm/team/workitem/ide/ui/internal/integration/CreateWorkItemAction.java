package com.ibm.team.workitem.ide.ui.internal.integration;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Generic action to create a work item
 */
public abstract class CreateWorkItemAction implements IViewActionDelegate, IObjectActionDelegate {
	
	/**
	 * Maximum number of leading content lines copied into the description; anything past that is
	 * shown as "...".
	 */
	private final static int DESCRIPTION_LINES = 5;

	/**
	 * The part
	 */
	private IWorkbenchPart fPart;
	/**
	 * The selection
	 */
	private ISelection fSelection;
	/**
	 * Whether to use duplicate search; without it the created work item is not committed
	 */
	private final boolean fWithDuplicateSearch;

	/**
	 * Creates a create work item action with duplicate search
	 */
	public CreateWorkItemAction() {
		this(true);
	}
	
	/**
	 * Creates a create work item action
	 * @param withDuplicateSearch whether to use duplicate search
	 */
	public CreateWorkItemAction(boolean withDuplicateSearch) {
		fWithDuplicateSearch= withDuplicateSearch;
	}
	
	/**
	 * Updates the enablement of the action
	 * @param action the action
	 * @param selection the selection
	 */
	protected abstract void updateEnablement(IAction action, ISelection selection);
	
	/**
	 * Extracts the content from the selection, without trimming. Null can be returned for invalid selections.
	 * @param selection the current selection
	 * @return returns the selected text
	 */
	protected abstract String extractContent(ISelection selection);
	
	/**
	 * Initializes the work item
	 * @param workingCopy the work copy to initialize
	 * @param selection the selection
	 * @param monitor the progress monitor
	 * @throws TeamRepositoryException
	 */
	protected void initializeWorkItem(WorkItemWorkingCopy workingCopy, ISelection selection,  IProgressMonitor monitor) throws TeamRepositoryException {
		// BadLocationException from the line extraction is rethrown unchecked, since the callers
		// only declare TeamRepositoryException.
		try {
			String content= extractContent(selection);
			// A null from the selection leaves the working copy untouched.
			if (content == null)
				return;

			Document doc= new Document(content);
			IWorkItem workItem= workingCopy.getWorkItem();
			// The summary is the first line, trimmed.
			workItem.setHTMLSummary(XMLString.createFromPlainText(IntegrationUtils.getLines(doc, 0, 1).trim()));
			
			String description= IntegrationUtils.getLines(doc, 0, DESCRIPTION_LINES);
			// When the content is longer than the first five lines, "\n..." is appended. For
			// example, 8 lines yield lines 1 to 5 followed by "...".
			if (content.length() > description.length())
				description= description + "\n..."; //$NON-NLS-1$
			workItem.setHTMLDescription(XMLString.createFromPlainText(description));
			
			// set the comment
			IWorkItemUIWorkingCopy uiCopy = (IWorkItemUIWorkingCopy)workingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			// The full, untrimmed content goes into the new comment.
			uiCopy.getNewComment().set(content);
			
		} catch (BadLocationException x) {
			throw new RuntimeException(x);
		}
	}
	
	/**
	 * Shows the work items similar to the new work item, once the user agreed to search for them
	 * @param workingCopy the working copy of the new work item
	 */
	protected void search(WorkItemWorkingCopy workingCopy) {
		QueriesUI.showRelatedWorkItems(fPart.getSite().getWorkbenchWindow(), workingCopy);
	}

	protected IWorkbenchPart getPart() {
		return fPart;
	}
	
	protected ISelection getSelection() {
		return fSelection; 
	}
	
	/*
	 * @see IViewActionDelegate#init(IViewPart)
	 */
	public void init(IViewPart view) {
		fPart= view;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fPart= targetPart;		
	}

	/*
	 * @see IViewActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		
		// Reads the selection again from the part's provider just before running, so a stale
		// fSelection is not used. fPart must be set here.
		ISelectionProvider selectionProvider= fPart.getSite().getSelectionProvider();
		if (selectionProvider != null)
			selectionChanged(action, selectionProvider.getSelection());

		WorkItemOperation op;
		// Without duplicate search, the commit step is a no-op, so the work item is only
		// initialized and never saved.
		if (fWithDuplicateSearch) {
			op= new InitializeWorkItemOperation(Messages.CreateWorkItemAction_CREATING_WORKITEM, fPart) {
				@Override
				protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
					initializeWorkItem(workingCopy, fSelection, monitor);
				}

				@Override
				protected void search(WorkItemWorkingCopy workingCopy) {
					CreateWorkItemAction.this.search(workingCopy);
				}
			};
		} else {
			op= new InitializeWorkItemOperation(Messages.CreateWorkItemAction_CREATING_WORKITEM, fPart) {
				@Override
				protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
					initializeWorkItem(workingCopy, fSelection, monitor);
				}

				protected void commit(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
				// we don't commit any change
				}
			};
		}
		WorkItemUI.createWorkItem(fPart.getSite().getShell(), null, op);
	}

	/*
	 * @see IViewActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// When the part has a provider, its selection takes precedence over the one passed in.
		ISelectionProvider selectionProvider= fPart != null ? fPart.getSite().getSelectionProvider() : null;
		fSelection= selectionProvider != null ? selectionProvider.getSelection() : selection;
		updateEnablement(action, fSelection);
	}
}
