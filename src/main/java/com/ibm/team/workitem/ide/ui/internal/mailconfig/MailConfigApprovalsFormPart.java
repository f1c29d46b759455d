/*
 * Provides the approvals section of the mail configuration page with two check boxes, the second
 * enabled only while the first is checked. Each box mirrors a boolean field, and those fields are
 * what saveTo writes. loadFrom sets the fields from the stored memento and then pushes them to the
 * widgets on the UI thread. Clicks on a box update its field and mark the page dirty.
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

public class MailConfigApprovalsFormPart extends AbstractMailConfigFormPart {

    private Button fApprovalsMailsCheck;
    /**
     * Defaults to true, the same fallback loadFrom passes to getBoolean, so a configuration that
     * was never saved shows the same state as a fresh page.
     */
    private boolean fApprovalsMailsCheckValue = true;

    private Button fOwnWorkItemChangesMailsCheck;
    private boolean fOwnWorkItemChangesMailsCheckValue = false;

    protected MailConfigApprovalsFormPart(MailConfigFormPage page) {
        super(page);
    }

    @Override
    public String getDomain() {
        // The page uses this string as the element name of this part's child under the global
        // element, both when loading and when saving.
        return "approvals";
    }

    @Override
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
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
                true, false));

        fApprovalsMailsCheck = toolkit.createButton(composite, Messages.MailConfigApprovalsFormPart_EMAIL_FOR_APPROVAL,
                SWT.CHECK);
        // If loadFrom already ran before the widgets existed, its value is picked up here;
        // otherwise its UI job updates the box later.
        fApprovalsMailsCheck.setSelection(fApprovalsMailsCheckValue);
        fApprovalsMailsCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setDirty(true);
                // Copies the new state into the field that saveTo reads, then refreshes the
                // enablement of the dependent box.
                fApprovalsMailsCheckValue = fApprovalsMailsCheck.getSelection();
                updateControlEnablement();
            }
        });

        fOwnWorkItemChangesMailsCheck = toolkit.createButton(composite,
                Messages.MailConfigApprovalsFormPart_INCLUDE_MY_APPROVALS, SWT.CHECK);
        fOwnWorkItemChangesMailsCheck.setSelection(fOwnWorkItemChangesMailsCheckValue);
        fOwnWorkItemChangesMailsCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setDirty(true);
                fOwnWorkItemChangesMailsCheckValue = fOwnWorkItemChangesMailsCheck.getSelection();
            }
        });

        // Applies the initial enablement; for example, a false approvals value leaves the second
        // box greyed out from the start.
        updateControlEnablement();
    }

    private void updateControlEnablement() {
        // For example, unchecking the approvals box disables the own-changes box, but that box
        // keeps its value, and the value is still saved.
        fOwnWorkItemChangesMailsCheck.setEnabled(fApprovalsMailsCheck.getSelection());
    }

    @Override
    public synchronized void loadFrom(IMemento memento) {
        fApprovalsMailsCheckValue = getBoolean(memento, "receiveMails", true);
        fOwnWorkItemChangesMailsCheckValue = getBoolean(memento, "receiveOwnChanges", false);

        // The fields are set on the calling thread, which is the page's background fetch job,
        // while the widget changes are posted to the UI thread, since SWT widgets may only be
        // touched there.
        FoundationUIJob job = new FoundationUIJob("") { //$NON-NLS-1$
            @Override
            public IStatus runProtectedInUI(IProgressMonitor monitor) {
                // The widgets may not exist yet or may already be disposed when the job runs, so
                // each one is checked first.
                if (fApprovalsMailsCheck != null && !fApprovalsMailsCheck.isDisposed()) 
                    fApprovalsMailsCheck.setSelection(fApprovalsMailsCheckValue);
                if (fOwnWorkItemChangesMailsCheck != null && !fOwnWorkItemChangesMailsCheck.isDisposed()) {
                    fOwnWorkItemChangesMailsCheck.setSelection(fOwnWorkItemChangesMailsCheckValue);
                    updateControlEnablement();
                }
                return Status.OK_STATUS;
            }
        };
        // A system job, so it does not show up in the progress views.
        job.setSystem(true);
        job.schedule();
    }

    @Override
    public synchronized void saveTo(IMemento memento) {
        // Writes one child per setting with a boolean value attribute, the shape that getBoolean
        // reads back.
        memento.createChild("receiveMails").putBoolean("value", fApprovalsMailsCheckValue);
        memento.createChild("receiveOwnChanges").putBoolean("value", fOwnWorkItemChangesMailsCheckValue);
    }

}
