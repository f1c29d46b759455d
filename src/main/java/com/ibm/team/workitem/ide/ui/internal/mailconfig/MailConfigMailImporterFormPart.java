/*
 * Shows one checkbox that turns the mail importer on or off, and keeps a boolean field in step
 * with it so the setting can be kept in a memento. createContent builds the checkbox from the
 * field, and the checkbox listener copies user changes back into the field and marks the part
 * dirty. loadFrom reads the stored value and pushes it to the checkbox in a scheduled job, and
 * saveTo writes the field out. saveTo reads the field, not the widget, so it works before the
 * checkbox exists or after it is disposed.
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

public class MailConfigMailImporterFormPart extends AbstractMailConfigFormPart {
	private Button fEnableMailImporterCheck;
	/**
	 * Starts off; loadFrom replaces it, and createContent seeds the checkbox from it.
	 */
	private boolean fEnableMailImporterValue = false;

	protected MailConfigMailImporterFormPart(MailConfigFormPage page) {
		super(page);
	}

	public String getDomain() {
		return "importer"; //$NON-NLS-1$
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
		
		fEnableMailImporterCheck = toolkit.createButton(composite, Messages.MailConfigMailImporterFormPart_MAIL_IMPORTER,
				SWT.CHECK);
		fEnableMailImporterCheck.setSelection(fEnableMailImporterValue);

		fEnableMailImporterCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Marks the part as having unsaved changes, then mirrors the new checked state
				// into the field that saveTo writes.
				setDirty(true);
				fEnableMailImporterValue = fEnableMailImporterCheck.getSelection();
			}
		});
	}

	@Override
	public void loadFrom(IMemento memento) {
		// A missing setting falls back to false, the same as the field's initial value.
		fEnableMailImporterValue = getBoolean(memento,"enableMailImporter", false); //$NON-NLS-1$
		// The checkbox update is deferred to a job, and the guard covers a load before
		// createContent has made the checkbox or after it was disposed; then only the field
		// changes, and createContent picks it up later.
		FoundationUIJob job = new FoundationUIJob("") { //$NON-NLS-1$
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				if (fEnableMailImporterCheck != null && !fEnableMailImporterCheck.isDisposed()) {
					fEnableMailImporterCheck.setSelection(fEnableMailImporterValue);
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	@Override
	public void saveTo(IMemento memento) {
		// Stored as a child named enableMailImporter with a value attribute, the same key that
		// loadFrom passes to getBoolean.
		IMemento enableMailImporterMemento = memento.createChild("enableMailImporter"); //$NON-NLS-1$
		enableMailImporterMemento.putBoolean("value", fEnableMailImporterValue); //$NON-NLS-1$
	}
}
