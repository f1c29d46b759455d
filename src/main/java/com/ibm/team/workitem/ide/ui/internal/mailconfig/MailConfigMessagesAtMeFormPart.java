/*
 * Shows one checkbox that turns mail for messages addressed to the user on or off, and keeps a
 * boolean field in step with it for persisting through a memento. createContent builds the
 * checkbox from the field, and the listener copies user changes back into the field and marks the
 * part dirty. loadFrom reads the stored value and updates the checkbox in a scheduled job, and
 * saveTo writes the field. Unlike the importer part, this setting starts on.
 */
package com.ibm.team.workitem.ide.ui.internal.mailconfig;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class MailConfigMessagesAtMeFormPart extends AbstractMailConfigFormPart {
	private Button fMessageAtMeMailCheck;
	/**
	 * Starts on; loadFrom replaces it, and createContent seeds the checkbox from it.
	 */
	private boolean fMessagesAtMeMailsValue = true;

	protected MailConfigMessagesAtMeFormPart(MailConfigFormPage page) {
		super(page);
	}

	public String getDomain() {
		return "messagesAtMe"; //$NON-NLS-1$
	}

	@Override
	public void createContent(Composite parent) {
		final FormToolkit toolkit = getToolkit();

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);

		Composite composite = toolkit.createComposite(parent);
		layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		fMessageAtMeMailCheck = toolkit.createButton(composite, Messages.MailConfigMessagesAtMeFormPart_MESSAGE_AT_ME_MAILS,
				SWT.CHECK);
		fMessageAtMeMailCheck.setSelection(fMessagesAtMeMailsValue);

		fMessageAtMeMailCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Flags unsaved changes, then copies the checked state into the field that saveTo
				// persists.
				setDirty(true);
				fMessagesAtMeMailsValue = fMessageAtMeMailCheck.getSelection();
			}
		});
	}

	@Override
	public void loadFrom(IMemento memento) {
		// A missing setting falls back to true, which matches the field's initial value.
		fMessagesAtMeMailsValue = getBoolean(memento,"mailMessagesAtMe", true); //$NON-NLS-1$
		// Deferred to a job; the null and disposed guard lets a load happen before createContent
		// or after disposal, in which case only the field is updated.
		FoundationUIJob job = new FoundationUIJob("") { //$NON-NLS-1$
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				if (fMessageAtMeMailCheck != null && !fMessageAtMeMailCheck.isDisposed()) {
					fMessageAtMeMailCheck.setSelection(fMessagesAtMeMailsValue);
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	@Override
	public void saveTo(IMemento memento) {
		// Written under mailMessagesAtMe with a value attribute, the key loadFrom reads.
		IMemento enableMessageAtMeMailMemento = memento.createChild("mailMessagesAtMe"); //$NON-NLS-1$
		enableMessageAtMeMailMemento.putBoolean("value", fMessagesAtMeMailsValue); //$NON-NLS-1$
	}
}
