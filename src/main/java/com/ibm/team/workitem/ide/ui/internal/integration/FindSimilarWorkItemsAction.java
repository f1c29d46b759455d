package com.ibm.team.workitem.ide.ui.internal.integration;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base action for finding related work items from a selection in a workbench part.
 */
public abstract class FindSimilarWorkItemsAction implements
		IViewActionDelegate, IObjectActionDelegate {

	private IWorkbenchPart fPart;
	private ISelection fSelection;
	
	/**
	 * Update the enablement of the action.
	 * @param action
	 * @param selection
	 */
	abstract protected void updateEnablement(IAction action, ISelection selection);
	
	/**
	 * Extract the summary from the selection.
	 * @param selection
	 * @return
	 */
	abstract protected String extractSummary(ISelection selection);
	
	/**
	 * Extract content of work item.
	 * @param selection
	 * @return
	 */
	abstract protected String extractContent(ISelection selection);
	
	/**
	 * @return the query title
	 */
	abstract protected String getQueryTitle();

	/**
	 * Searching similar work items.
	 * @param action
	 */
	public void run(final IAction action) {
		// The search runs in a system UI job so it stays out of the progress views and the dialog
		// is opened on the UI thread after the current action returns.
		Job searchJob = new FoundationUIJob(Messages.FindSimilarWorkItemsAction_SEARCH_SIMILAR_WORKITEMS) {

			@Override
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				// The selection captured by selectionChanged is read when the job runs, not when
				// run was called.
				String summary = extractSummary(fSelection);
				String content = extractContent(fSelection);
				
				// Subclasses may return null; the query always receives non-null strings, empty
				// when nothing could be extracted.
				summary = summary != null ? summary : "";  //$NON-NLS-1$
				content = content != null ? content : "";  //$NON-NLS-1$
				
				// Cancelling the project area dialog yields null, and then no query is shown.
				final IProjectAreaHandle pa = WorkItemUI.selectProjectArea(fPart.getSite().getShell());
				// The part is read again after the dialog, since setActivePart may have replaced
				// or cleared it meanwhile.
				if (pa != null && getPart() != null) {
					QueriesUI.showRelatedWorkItems(getPart().getSite().getWorkbenchWindow(), pa, 
							getQueryTitle(),                                                                                 
							summary, content);
				}
				return Status.OK_STATUS;
			}
			
		};
		searchJob.setSystem(true);
		searchJob.schedule();
	}

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
		fPart = view;
	}

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.ui.IActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fPart = targetPart;
	}
	
	/**
	 * The workbench part.
	 * @return
	 */
	protected IWorkbenchPart getPart() {
		return fPart;
	}

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// The part's own selection provider takes precedence over the selection passed in; the
		// passed one is only a fallback when there is no part or provider.
		ISelectionProvider provider = fPart != null ? fPart.getSite().getSelectionProvider() : null;
		if (provider != null) {
			fSelection = provider.getSelection();
		} else {
			fSelection = selection;
		}
		// Subclasses decide enablement from the selection that was actually stored.
		updateEnablement(action, fSelection);
	}	

}
