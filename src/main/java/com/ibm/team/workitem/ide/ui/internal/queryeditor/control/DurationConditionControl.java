/*
 * Edits a duration query value as text in a single field, left-aligned on Carbon and right-aligned
 * elsewhere. Values cross the boundary as plain longs: setSelection accepts any Number and wraps
 * it in a Duration, and outgoing selections carry Duration.longValue(). One lazily created
 * DurationFormat is shared by the validator, the parser for typed text and the formatter for
 * incoming values. Parse failures appear as error statuses through the validator and are otherwise
 * swallowed without notifying listeners.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;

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

public class DurationConditionControl extends AbstractConditionControl {

    /**
     * Never read directly. It is created on first use by getDurationFormat.
     */
    private DurationFormat fDurationFormat = null;
    private TextControl fDurationTextField;

    public DurationConditionControl() {
    }

    public void createContent(Composite parent) {
        parent.setLayout(new FillLayout());
        
        // Left aligned on Carbon, right aligned elsewhere.
        fDurationTextField = new TextControl(parent, SWT.BORDER | SWT.SINGLE
                | ("carbon".equals(SWT.getPlatform()) ? SWT.LEFT : SWT.RIGHT)); //$NON-NLS-1$
        fDurationTextField.useMultiSelection(false);
        fDurationTextField.setValidator(new IValidator() {
            public IStatus validate(Object object) {
                // The validator assumes it is always given a String.
                String string = (String) object;
                try {
                    getDurationFormat().parse(string);
                } catch (ParseException e) {
                    // The parser's localized message becomes the status text the user sees.
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", e.getLocalizedMessage()); //$NON-NLS-1$
                }
                return Status.OK_STATUS;
            }
        }, TextControl.Options.VERIFY_WARN);
        fDurationTextField.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleSelectionChanged(event.getSelection());
            }
        });
    }

    protected void inputChanged(Object input) {
        // nothing to do
    }
    
    public void setFocus() {
        fDurationTextField.setFocus();
    }
    
    private void setDuration(Duration duration) {
        // Fails with an assertion error on null. setSelection always passes a newly built
        // Duration, so that path never hits it.
        Assert.isNotNull(duration);
        String formatted = getDurationFormat().format(duration);
        fDurationTextField.setSelection(new StructuredSelection(formatted));
    }

    /**
     * An empty selection is passed through as-is. Non-empty text is parsed, and only a non-null
     * result is sent, boxed as a Long. A ParseException ends the call silently.
     */
    private void handleSelectionChanged(ISelection selection) {
        if (!selection.isEmpty()) {
            try {
                Duration duration = getDuration(selection);
                if (duration != null) {
                    notifySelectionChanged(new StructuredSelection(duration.longValue()));
                }
            } catch (ParseException e) {
                // expected case, not an error. The user may be still typing.
                return;
            }
        } else {
            notifySelectionChanged(selection);
        }
    }

    public void setSelection(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structured = (IStructuredSelection) selection;
            // Any Number is accepted and truncated by longValue, so 3600 becomes Duration(3600)
            // and 1.9 becomes Duration(1).
            if (structured.getFirstElement() instanceof Number) {
                Number number = (Number) structured.getFirstElement();
                setDuration(new Duration(number.longValue()));
            }
        }
    }
    
    /**
     * Casts the first element to String, so a non-string element fails with a ClassCastException.
     * A null element returns null, which the caller treats as "no value".
     */
    private Duration getDuration(ISelection sel) throws ParseException {
        IStructuredSelection selection = (IStructuredSelection) sel;
        String element = (String) selection.getFirstElement();
        if (element != null) {
            return getDurationFormat().parse(element);
        }
        return null;
    }

    /**
     * The synchronized lazy creation makes every caller share one format instance, even if called
     * from more than one thread.
     */
    private synchronized DurationFormat getDurationFormat() {
        if (fDurationFormat == null) {
            fDurationFormat = new DurationFormat(0);
        }
        return fDurationFormat;
    }
    
    
}
