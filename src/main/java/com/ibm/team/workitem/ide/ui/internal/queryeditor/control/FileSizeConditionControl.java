/*
 * Edits a file-size query value as text in a single field, left-aligned on Carbon and
 * right-aligned elsewhere. setSelection accepts any Number, wraps it in a FileSize and shows it as
 * text using the shared FileSizeFormat. Typed text comes back through handleSelectionChanged, is
 * parsed by the same format, and is sent to listeners as the size's long value. The validator
 * parses with that format too and turns a failure into an error status carrying the parser's
 * message. Text that cannot be parsed sends nothing, and an empty selection is passed on
 * unchanged.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.workitem.common.internal.util.FileSize;
import com.ibm.team.workitem.common.internal.util.FileSizeFormat;

import java.text.ParseException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class FileSizeConditionControl extends AbstractConditionControl {

    /**
     * Created on first use by getFileSizeFormat and shared by validation, parsing and display.
     */
    private FileSizeFormat fFormat = null;
    private TextControl fTextField;

    public void createContent(Composite parent) {
        parent.setLayout(new FillLayout());

	    // Left aligned on Carbon, right aligned elsewhere.
	    fTextField = new TextControl(parent, SWT.BORDER | SWT.SINGLE
  	            | ("carbon".equals(SWT.getPlatform()) ? SWT.LEFT : SWT.RIGHT)); //$NON-NLS-1$
	    fTextField.useMultiSelection(false);
	    fTextField.setValidator(new IValidator() {
	        public IStatus validate(Object object) {
	            // The validator assumes it is always given a String.
	            String string = (String) object;
                try {
	                getFileSizeFormat().parse(string);
                } catch (ParseException e) {
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", e.getLocalizedMessage()); //$NON-NLS-1$
	            }
	            return Status.OK_STATUS;
	        }
	    }, TextControl.Options.VERIFY_WARN);
	    fTextField.addSelectionChangedListener(new ISelectionChangedListener() {
	        public void selectionChanged(SelectionChangedEvent event) {
	            handleSelectionChanged(event.getSelection());
	        }
	    });
    }
    
    public void setFocus() {
        fTextField.setFocus();
    }

    @Override
    public void setSelection(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structured = (IStructuredSelection) selection;
            // Any Number is accepted and truncated by longValue, so 2048 becomes FileSize(2048)
            // and 10.7 becomes FileSize(10).
            if (structured.getFirstElement() instanceof Number) {
                Number number = (Number) structured.getFirstElement();
                setFileSize(new FileSize(number.longValue()));
            }
        }
    }

    protected void inputChanged(Object input) {
        // nothing to do
    }

    /**
     * A ParseException is swallowed and a null size sends nothing, so listeners keep the last
     * valid size. A successful parse is sent as a boxed Long.
     */
    private void handleSelectionChanged(ISelection selection) {
        if (!selection.isEmpty()) {
            try {
                FileSize fileSize = getFileSize(selection);
                if (fileSize != null) {
                    notifySelectionChanged(new StructuredSelection(fileSize.longValue()));
                }
            } catch (ParseException e) {
                // expected case, not an error. The user may be still typing.
            }
        } else {
            notifySelectionChanged(selection);
        }
    }

    private void setFileSize(FileSize fileSize) {
        // Fails with an assertion error on null. setSelection always passes a newly built
        // FileSize.
        Assert.isNotNull(fileSize);
        String formatted = getFileSizeFormat().format(fileSize);
        fTextField.setSelection(new StructuredSelection(formatted));
    }

    /**
     * Casts the first element to String, so a non-string element fails with a ClassCastException.
     * A null element gives null, which sends no notification.
     */
    private FileSize getFileSize(ISelection sel) throws ParseException {
        IStructuredSelection selection = (IStructuredSelection) sel;
        String element = (String) selection.getFirstElement();
        if (element != null) {
            return getFileSizeFormat().parse(element);
        }
        return null;
    }

    /**
     * Lazy creation without synchronization, unlike the duration control, so it relies on being
     * called from a single thread.
     */
    private FileSizeFormat getFileSizeFormat() {
        if (fFormat == null) {
            fFormat = FileSizeFormat.getInstance();
        }
        return fFormat;
    }
}
