package com.ibm.team.workitem.ide.ui.internal.query;

import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.rcp.ui.internal.queries.IQueryExecutionHandler;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class UnboundParameterHandler implements IQueryExecutionHandler {

	/**
	 * Creates and opens the query parameter value wizard to resolve parameter
	 * values.
	 */
	@Override
	public boolean handleUnboundQueryParameterValues(IQueryDescriptor query, Shell shell) {
		// A query without parameter variables runs at once, without opening the wizard.
		if (!query.hasParameterVariables()) {
			return true;
		}
		QueryParameterValueWizard wizard = new QueryParameterValueWizard(query);
		QueryWizardDialog dialog = new QueryWizardDialog(shell, wizard);
		// The dialog is created before it is opened so that the wizard's pages and controls exist
		// first.
		dialog.create();
		if (dialog.open() == Window.OK) {
			// Parameter values are applied only when the dialog closes with OK; on cancel the
			// query is left unchanged.
			query.setParameterValues(wizard.getParameterValues());
			return true;
		}
		return false;
	}

	/**
	 * Custom wizard dialog implementation that hides the progress monitor part
	 * and renames the "finish" button.
	 */
	private class QueryWizardDialog extends WizardDialog {

		public QueryWizardDialog(Shell parentShell, IWizard newWizard) {
			super(parentShell, newWizard);
		}

		@Override
		protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
			// rename the finish button
			if (IDialogConstants.FINISH_ID == id) {
				label = Messages.QueryWizardDialog_FINISH_BUTTON_LABEL;
			}
			return super.createButton(parent, id, label, defaultButton);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Control control = super.createDialogArea(parent);
			// this will cause creation of the progress monitor part which will be invisible 
			// and hidden
			getProgressMonitor();
			return control;
		}

		@Override
		protected IProgressMonitor getProgressMonitor() {
			GridData gridData = new GridData();
			// A zero height hint keeps the hidden progress part from taking space in the layout.
			gridData.heightHint = 0;
			ProgressMonitorPart result = (ProgressMonitorPart) super.getProgressMonitor();
			result.setVisible(false);
			result.setLayoutData(gridData);
			return result;
		}
	}

}
