/*
 * Provides the format section of the mail configuration page: a single check box for HTML mail,
 * backed by a boolean field. A click copies the selection into the field and marks the page dirty.
 * loadFrom sets the field from the stored memento and updates the box on the UI thread, and saveTo
 * writes the field back.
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

public class MailConfigFormatFormPart extends AbstractMailConfigFormPart {

    private Button fHTMLMailsCheck;
    /**
     * Defaults to false, the same fallback loadFrom uses, so a missing setting shows an unchecked
     * box.
     */
    private boolean fHTMLMailCheckValue = false;

    
    protected MailConfigFormatFormPart(MailConfigFormPage page) {
        super(page);
    }

    @Override
    public String getDomain() {
        // Used by the page as this part's element name under the global element.
        return "format";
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
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        fHTMLMailsCheck = toolkit.createButton(composite, Messages.MailConfigFormatFormPart_FORMAT_IN_HTML, SWT.CHECK);
        // Shows whatever loadFrom set, in case it ran before this widget was created.
        fHTMLMailsCheck.setSelection(fHTMLMailCheckValue);
        fHTMLMailsCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setDirty(true);
                fHTMLMailCheckValue = fHTMLMailsCheck.getSelection();
            }
        });
    }

    @Override
    public synchronized void loadFrom(IMemento memento) {
        // Called from the page's background job; the field is set there, and only the widget
        // update is posted to the UI thread.
        fHTMLMailCheckValue = getBoolean(memento, "htmlMail", false);

        FoundationUIJob job = new FoundationUIJob("") { //$NON-NLS-1$
            @Override
            public IStatus runProtectedInUI(IProgressMonitor monitor) {
                // Skipped when the box is not created yet or is already disposed; a later
                // createContent then picks up the field value.
                if (fHTMLMailsCheck != null && !fHTMLMailsCheck.isDisposed()) 
                    fHTMLMailsCheck.setSelection(fHTMLMailCheckValue);
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();
    }

    @Override
    public synchronized void saveTo(IMemento memento) {
        // Writes a child with a value attribute, the same shape that getBoolean reads back.
        memento.createChild("htmlMail").putBoolean("value", fHTMLMailCheckValue);
    }

}
