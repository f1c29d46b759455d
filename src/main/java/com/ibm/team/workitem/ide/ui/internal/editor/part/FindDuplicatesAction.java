/*
 * A push action that runs a related-work-items query for the current work item working copy and is
 * enabled only while its summary, description or new comment holds text. setInput moves one shared
 * document listener from the old copy's three documents to the new one's and recomputes
 * enablement. The listener triggers a recompute only when a document's emptiness disagrees with
 * the current enabled state. dispose detaches the listener from the current copy.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.part;

import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.editor.SimpleAction;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.QueriesUI;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPage;

public class FindDuplicatesAction extends SimpleAction {

	private IWorkbenchPage fPage;
	private WorkItemWorkingCopy fWorkingCopy;
	private IDocumentListener fDocumentListener;
	
	private class InternalDocumentListener implements IDocumentListener {

		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		public void documentChanged(DocumentEvent event) {
			// Fires when a document empties while enabled, or gains text while disabled; update
			// rechecks all three, so clearing the summary keeps the action enabled if the
			// description still has text.
			if (event.getDocument().getLength() == 0 && isEnabled() || event.getDocument().getLength() > 0 && !isEnabled()) {
				update();
			}
		}
	}
	
	public FindDuplicatesAction(IWorkbenchPage page) {
		super(Messages.FindDuplicatesAction_FIND_DUPLICATES, ImagePool.FIND_DUPLICATES_ENABLED, IAction.AS_PUSH_BUTTON);
		fDocumentListener = new InternalDocumentListener();
		setDisabledImageDescriptor(ImagePool.FIND_DUPLICATES_DISABLED);
		fPage = page;
	}
	
	@Override
	public void runWithEvent(Event event) {
		// Does nothing without input.
		if (fWorkingCopy == null) {
			return;
		}
		QueriesUI.showRelatedWorkItems(fPage.getWorkbenchWindow(), fWorkingCopy);
	}

	public void setInput(WorkItemWorkingCopy workingCopy) {
		// Detaching first stops the old documents from changing this action's state.
		if (fWorkingCopy != null) {
			removeDocumentListener(fWorkingCopy);		
		}
		fWorkingCopy = workingCopy;
		update();
		if (fWorkingCopy != null) {
			addDocumentListener(fWorkingCopy);	
		}
	}
	
	private void update() {
		if (fWorkingCopy == null) {
			setEnabled(false);
		} else {
			IWorkItemUIWorkingCopy uiWorkingCopy = (IWorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			boolean hasSummary = uiWorkingCopy.getSummary().getLength() > 0;
			// The description is reached only through the concrete working copy class.
			boolean hasDescription = ((WorkItemUIWorkingCopy)uiWorkingCopy).getDescription().getLength() > 0;
			boolean hasNewComment = uiWorkingCopy.getNewComment().getLength() > 0;
			setEnabled(hasSummary || hasDescription || hasNewComment);
		}
	}

	public void dispose() {
		if (fDocumentListener != null) {
			if (fWorkingCopy != null) {
				removeDocumentListener(fWorkingCopy);
			}
			// Clearing the listener makes a second dispose do nothing.
			fDocumentListener = null;
		}
	}
	
	private void addDocumentListener(WorkItemWorkingCopy workingCopy) {
		IWorkItemUIWorkingCopy uiWorkingCopy = (IWorkItemUIWorkingCopy) workingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
		uiWorkingCopy.getSummary().addDocumentListener(fDocumentListener);
		((WorkItemUIWorkingCopy)uiWorkingCopy).getDescription().addDocumentListener(fDocumentListener);
		uiWorkingCopy.getNewComment().addDocumentListener(fDocumentListener);
	}
	
	private void removeDocumentListener(WorkItemWorkingCopy workingCopy) {
		WorkItemUIWorkingCopy uiWorkingCopy = (WorkItemUIWorkingCopy) workingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
		// Listeners are removed only when the working copy reports a resolved work item; otherwise
		// the documents are left as they are.
		if (uiWorkingCopy.isResolvedWorkItemSet()) {
			uiWorkingCopy.getSummary().removeDocumentListener(fDocumentListener);
			uiWorkingCopy.getDescription().removeDocumentListener(fDocumentListener);
			uiWorkingCopy.getNewComment().removeDocumentListener(fDocumentListener);
		}
	}

}
