/*
 * Edits a list of strings in the work item editor on top of GenericListAttributePart. After
 * content is created and after each attribute change, the Add button is hidden and a UIUpdaterJob
 * checks in the background whether the attribute has a value set, then shows the button in the UI
 * thread only if it does. The New button exists unless the presentation property allowAnyValue is
 * "false"; newItem asks for a unique, non-empty string and appends it to the attribute's list.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.osgi.util.NLS;

public class StringListPart extends GenericListAttributePart {

	@Override
	public void createContent(ITeamFormLayout formLayout) {
		super.createContent(formLayout);
		updateAddButton();
	}

	@Override
	protected void updateAttributeChange(WorkItemChangeEvent event) {
		super.updateAttributeChange(event);
		updateAddButton();
	}

	private void updateAddButton() {
		// Hidden first so the button stays hidden until runInUI decides; a TeamRepositoryException
		// returns an error status before super.runInBackground runs.
		setButtonVisible(getAddButton(), false);
		UIUpdaterJob uiUpdaterJob = new UIUpdaterJob("") { //$NON-NLS-1$
			
			// Written by runInBackground and read by runInUI, carrying the value-set answer across
			// threads; it stays false if the query throws.
			private boolean fHasValueSet;
			
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				IAuditableClient auditableClient = (IAuditableClient) ClientUtils
						.getClientLibrary(getAttribute(),	IAuditableClient.class);
				try {
					fHasValueSet = getAttribute().hasValueSet(auditableClient, null);
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.StringListPart_FETCHING_DATA_ERROR, getAttribute().getDisplayName())); //$NON-NLS-1$
				}
				return super.runInBackground(monitor);
			}
			
			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				setButtonVisible(getAddButton(), fHasValueSet);
				return super.runInUI(monitor);
			};
		};
		uiUpdaterJob.schedule();
	}
	
	@Override
	protected void newItem() {
		// Read once when the dialog opens and used only by the validator to reject values already
		// in the list.
		final List<String> valueSet = (List)getWorkingCopy().getWorkItem().getValue(getAttribute());
		IInputValidator validator = new IInputValidator() {
			public String isValid(String newText) {
				// Duplicates are checked before emptiness, so an empty string already in the list
				// reports the uniqueness error.
				if (valueSet.contains(newText)) {
					return Messages.StringListPart_VALUE_MUST_BE_UNIQUE_ERROR;
				}
				if (newText.isEmpty()) {
					return Messages.StringListPart_VALUE_CANNOT_BE_EMPTY_ERROR;
				}
				return null;
			}
		};
		InputDialog input = new InputDialog(getShell(), NLS.bind(Messages.StringListPart_NEW_VALUE_DIALOG_TITLE, getLabel()), Messages.StringListPart_NEW_VALUE_DIALOG_VALUE_LABEL, "", validator); //$NON-NLS-1$
		// Cancelling the dialog leaves the attribute untouched.
		if (input.open() == InputDialog.OK) {
			String newValue = input.getValue();
			
			IWorkItem workItem = fWorkingCopy.getWorkItem();
			// The list is read again from the working copy's work item, the new value appended at
			// the end, and the same list object passed back to setValue.
			List<String> values = (List<String>)workItem.getValue(getAttribute());
			values.add(newValue);
			workItem.setValue(getAttribute(), values);
		}
	}

	@Override
	protected boolean hasNewButton() {
		return allowsAnyValue();
	}

	@Override
	protected boolean hasAddButton() {
		return true;
	}

	/**
	 * The check ignores case, so "FALSE" disables any value, while a missing property, missing
	 * properties or any other text such as "no" allows it.
	 */
	private boolean allowsAnyValue() {
		if (getPresentation() != null && getPresentation().getProperties() != null) {
			String allowAnyValue = (String) getPresentation().getProperties().get("allowAnyValue"); //$NON-NLS-1$
			if ((allowAnyValue != null) && ("false".equalsIgnoreCase(allowAnyValue))) { //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}
}
