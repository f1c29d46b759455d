/*
 * Builds and stores the work-item section of a mail configuration form: two check boxes and a
 * changes matrix, with the check box states kept in boolean fields. The check box listeners copy
 * each selection into its field and mark the part dirty. saveTo writes the fields and the matrix
 * into a memento, and loadFrom reads them back, then pushes the values into the widgets through a
 * UI job. createContent must run before loadFrom or saveTo, since both use the matrix it creates.
 * The matrix is enabled only while the change-mail box is checked.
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class MailConfigWorkItemsFormPart extends AbstractMailConfigFormPart {

	private Button fWorkItemChangesMailsCheck;

	/**
	 * Starts true, so a form that never loads a memento shows the box checked and saves true.
	 */
	private boolean fWorkItemChangesMailsValue = true;

	private MailConfigWorkItemChangesMatrix fChangesMatrix;

	private Button fMailWhenSubcribedCheck;

	private boolean fMailWhenSubscribedValue = true;

	protected MailConfigWorkItemsFormPart(MailConfigFormPage page) {
		super(page);
	}

	@Override
	public String getDomain() {
		return "workitems"; //$NON-NLS-1$
	}

	public void createContent(Composite parent) {
		FormToolkit toolkit = getToolkit();
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);
		
		Composite composite = toolkit.createComposite(parent);
		layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true, false));

		fMailWhenSubcribedCheck = toolkit.createButton(composite, Messages.MailConfigWorkItemsFormPart_EMAIL_SUBSCRIBED, SWT.CHECK);
		// The widget starts from the field, which holds its default until loadFrom changes it.
		fMailWhenSubcribedCheck.setSelection(fMailWhenSubscribedValue);
		fMailWhenSubcribedCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setDirty(true);
				fMailWhenSubscribedValue = fMailWhenSubcribedCheck.getSelection();
			}
		});
		
		fWorkItemChangesMailsCheck = toolkit.createButton(composite, Messages.MailConfigWorkItemsFormPart_EMAIL_FOR_CHANGES, SWT.CHECK);
		fWorkItemChangesMailsCheck.setSelection(fWorkItemChangesMailsValue);
		fWorkItemChangesMailsCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setDirty(true);
				fWorkItemChangesMailsValue = fWorkItemChangesMailsCheck.getSelection();
				// Re-evaluated on every toggle, so unchecking the box disables the matrix at once.
				updateControlEnablement();
			}
		});
		
		fChangesMatrix = new MailConfigWorkItemChangesMatrix(composite, SWT.NONE);
		fChangesMatrix.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The matrix keeps its own state, so this listener only marks the part dirty;
				// saveTo reads the state from the matrix.
				setDirty(true);
			}
		});

		Composite workItemChangesFilterContainer = new Composite(composite, SWT.NONE);
		workItemChangesFilterContainer.setLayout(new GridLayout());
		((GridLayout) workItemChangesFilterContainer.getLayout()).marginWidth = 10;
		workItemChangesFilterContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING,true, false));
		
		// Applies the starting enablement, so with the default true the matrix begins enabled.
		updateControlEnablement();
	}

	private void updateControlEnablement() {
		// The disposal checks matter because the job scheduled by loadFrom can run after the
		// form's widgets are gone.
		if (!fChangesMatrix.isDisposed() && !fWorkItemChangesMailsCheck.isDisposed())
			fChangesMatrix.setEnabled(fWorkItemChangesMailsCheck.getSelection());
	}

	public synchronized void loadFrom(IMemento memento) {
		// Passes true, the same default the fields start with.
		fWorkItemChangesMailsValue = getBoolean(memento, "receiveMails", true); //$NON-NLS-1$
		fMailWhenSubscribedValue = getBoolean(memento, "mailWhenSubscribed", true); //$NON-NLS-1$
		fChangesMatrix.loadFrom(memento);
		
		// The fields change at once, but the widget selection is applied later in this job. The
		// null checks cover widgets that were never created, and the disposal checks cover widgets
		// that were closed before the job ran.
		FoundationUIJob job = new FoundationUIJob("") {  //$NON-NLS-1$

			@Override
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				if (fWorkItemChangesMailsCheck != null && !fWorkItemChangesMailsCheck.isDisposed())
					fWorkItemChangesMailsCheck.setSelection(fWorkItemChangesMailsValue);
				if (fMailWhenSubcribedCheck != null && !fMailWhenSubcribedCheck.isDisposed())
					fMailWhenSubcribedCheck.setSelection(fMailWhenSubscribedValue);
				updateControlEnablement();
				return Status.OK_STATUS;
			}
		};
		
		// A system job is not shown to the user in the progress views.
		job.setSystem(true);
		job.schedule();
	}

	public synchronized void saveTo(IMemento memento) {
		// Each value goes into a child named by its key, under the attribute "value", the same
		// keys loadFrom reads.
		memento.createChild("receiveMails").putBoolean("value", fWorkItemChangesMailsValue); //$NON-NLS-1$ //$NON-NLS-2$
		memento.createChild("mailWhenSubscribed").putBoolean("value", fMailWhenSubscribedValue); //$NON-NLS-1$ //$NON-NLS-2$
		fChangesMatrix.saveTo(memento);
	}
}
