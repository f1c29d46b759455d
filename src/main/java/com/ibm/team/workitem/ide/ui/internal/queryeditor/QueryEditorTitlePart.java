/*
 * Header part of the query editor that adds an RSS subscription action and a Run button to the
 * toolbar and sets their enablement from the current input. init registers a working-copy listener
 * and a page-change listener. installActions creates the actions, and it has to run before
 * setInput receives a QueryEditorInput, because setInput uses the subscription action. Saving the
 * query re-evaluates the subscription action, and dispose removes the working-copy listener.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.workitem.client.DetailedStatus;
import com.ibm.team.workitem.client.query.IWorkingCopyListener;
import com.ibm.team.workitem.client.query.WorkingCopyChangeEvent;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.actions.RunAction;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.actions.ActionDelegateAdapter;
import com.ibm.team.workitem.rcp.ui.internal.actions.AddQueryToSubscriptionsAction;
import com.ibm.team.workitem.rcp.ui.internal.util.UIWorkingCopyAdapter;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.editor.SharedHeaderFormEditor;

@SuppressWarnings("restriction")
public class QueryEditorTitlePart extends TitlePart implements IPageChangedListener {

	/**
	 * Toolbar item that puts a push button in the header; the button exists only after the toolbar
	 * calls createControl.
	 */
	private class RunContribution extends ControlContribution {
		
		private Button fButton;
		
		public RunContribution() {
			super("run"); //$NON-NLS-1$
		}
		
		@Override
		protected Control createControl(Composite parent) {
			
			fButton = getEditor().getToolkit().createButton(parent, Messages.QueryEditorTitlePart_RUN_ACTION_LABEL, SWT.PUSH);
			fButton.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Each click creates a new RunAction bound to this editor and runs it at once.
					final RunAction runAction = new RunAction();
					runAction.setActiveEditor(runAction, getEditor());
					runAction.run();
				}
				
			});
			
			return fButton;			
		}
		
		public void setEnabled(boolean enabled) {
			// Calls made before the button exists are ignored, and that enablement state is not
			// kept.
			if (fButton != null) {
				fButton.setEnabled(enabled);
			}
		}
		
	}
	
	private IWorkingCopyListener fWorkingCopyListener = new IWorkingCopyListener()
	{
		public void workingCopyChanged(final WorkingCopyChangeEvent event)
		{
			// Only a save is handled, because saving can change whether the query is still new and
			// so whether it can be subscribed to.
			if (WorkingCopyChangeEvent.EventType.QUERY_SAVED.equals(event.getType())) {
				updateAddSubscriptionAction();
			}
		}
	};
	
	private QueryEditorInput fInput;
	private RunContribution fRunContribution;
	private ActionDelegateAdapter fAddQueryToSubscriptionAction;
	private IToolBarManager fToolBarManager;

	
	public QueryEditorTitlePart() {
	}
	
	@Override
	public void init(SharedHeaderFormEditor editor) {
		super.init(editor);
		
		// add query listener
		final UIWorkingCopyAdapter adapter = editor.getAdapter(UIWorkingCopyAdapter.class);
		// The same adapter is fetched again in dispose to remove this listener.
		adapter.addListener(fWorkingCopyListener);
		
		editor.addPageChangedListener(this);
	}
	
	@Override
	public void setInput(Object input) {
		super.setInput(input);
		if (input instanceof QueryEditorInput) {
			fInput = (QueryEditorInput) input;
			// The subscription action works on the query descriptor of the working copy passed in
			// as its selection.
			fAddQueryToSubscriptionAction.setSelection(new StructuredSelection(fInput.getWorkingCopy().getQueryDescriptor()));
		} else if (input instanceof QueryEditorErrorInput) {
			QueryEditorErrorInput errorInput = (QueryEditorErrorInput) input;
			// An error input shows its status in the header; fInput keeps its previous value,
			// which is null if no query input was set, and then both actions are disabled.
			setStatus(Messages.QueryEditorTitlePart_RESOLVE_INPUT_ERROR, new DetailedStatus(errorInput.getStatus()));
		}
		updateActions();
	}
	

	@Override
	public void dispose() {
		final UIWorkingCopyAdapter adapter = getEditor().getAdapter(UIWorkingCopyAdapter.class);
		adapter.removeListener(fWorkingCopyListener);
		super.dispose();
	}
	
	public void pageChanged(PageChangedEvent event) {
		if (event.getSelectedPage() instanceof FormPage) {
			// Refreshes the toolbar when the editor switches to a form page.
			fToolBarManager.update(false);
		}
	}

	
	@Override
	protected void installActions(IToolBarManager toolBarManager)
	{
		// Stored so that pageChanged can refresh this toolbar later.
		fToolBarManager = toolBarManager;
		fAddQueryToSubscriptionAction = new ActionDelegateAdapter(new AddQueryToSubscriptionsAction(),
				getEditor().getEditorSite().getPart());
		fAddQueryToSubscriptionAction.setId("addQueryToSubscriptions"); //$NON-NLS-1$
		fAddQueryToSubscriptionAction.setImageDescriptor(ImagePool.RSS_FEED);
		fAddQueryToSubscriptionAction.setToolTipText(Messages.QueryEditorTitlePart_CREATE_RSS_SUBSCRIPTION);
		fRunContribution = new RunContribution();
		// Adding the actions in this order puts the subscription icon before the Run button.
		fToolBarManager.add(fAddQueryToSubscriptionAction);
		fToolBarManager.add(fRunContribution);
	}
	
	@Override
	protected boolean checkSaveButtonEnablement() {
		// Saving is allowed only when the query has a name that is not blank; for example, the
		// name "  " trims to length 0 and disables save.
		if (fInput != null) {
			final String name = fInput.getWorkingCopy().getQueryDescriptor().getName();
			return name != null && name.trim().length() > 0;
		}
		return super.checkSaveButtonEnablement();
	}
	
	private void updateActions() {
		if (fInput != null) {
			updateAddSubscriptionAction();
			fRunContribution.setEnabled(true);
		} else {
			// The null checks let this branch run before installActions has created the actions.
			if (fRunContribution != null) {
				fRunContribution.setEnabled(false);
			}
			if (fAddQueryToSubscriptionAction != null) {
				fAddQueryToSubscriptionAction.setEnabled(false);
			}
		}
	}
	
	private void updateAddSubscriptionAction() {
		final IQueryDescriptor query = fInput.getWorkingCopy().getQueryDescriptor();
		// Enabled only for saved queries that have no parameter variables.
		fAddQueryToSubscriptionAction.setEnabled(!query.isNewItem() && !query.hasParameterVariables());
	}
	
}
