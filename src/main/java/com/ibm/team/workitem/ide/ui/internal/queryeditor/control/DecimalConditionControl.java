/*
 * Edits a decimal query value in a single text field. Incoming BigDecimal selections are shown as
 * text formatted by a locale decimal format. Typed text comes back through handleSelectionChanged,
 * where a separate DecimalParser turns it into a BigDecimal selection for listeners. Display and
 * parsing therefore use two different objects, and a value round-trips only where they agree.
 * Empty text is forwarded as an empty selection, and text that cannot be parsed is ignored.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.workitem.common.internal.util.DecimalParser;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class DecimalConditionControl extends AbstractConditionControl {
    
    private TextControl fTextField;
    /**
     * Used only to turn BigDecimal values into display text. Parsing text back goes through
     * fParser instead.
     */
    private final NumberFormat fFormat = LocalizationContext.createDecimalFormat(null);
    private final DecimalParser fParser = new DecimalParser();

    @Override
    public void createContent(Composite parent) {
        // FillLayout lets the single text field take up the whole parent.
        parent.setLayout(new FillLayout());
        fTextField = new TextControl(parent, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
        fTextField.useMultiSelection(false);
        fTextField.setValidator(NumberValidator.DECIMAL_VALIDATOR, TextControl.Options.VERIFY_WARN);
        fTextField.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleSelectionChanged(event.getSelection());
            }
        });
    }

    @Override
    protected void inputChanged(Object input) {
        // nothing to do
    }

    @Override
    public void setFocus() {
        fTextField.setFocus();
    }

    @Override
    public void setSelection(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structured = (IStructuredSelection) selection;
            // Only a BigDecimal first element is shown. Other values and empty selections leave
            // the field untouched.
            if (structured.getFirstElement() instanceof BigDecimal) {
                BigDecimal number = (BigDecimal) structured.getFirstElement();
                fTextField.setSelection(new StructuredSelection(fFormat.format(number)));
            }
        }
    }

    /**
     * A parse failure or a null result sends no notification, so listeners keep the last valid
     * number. An empty selection is passed on unchanged.
     */
    private void handleSelectionChanged(ISelection selection) {
        if (!selection.isEmpty()) {
            try {
                BigDecimal decimal = getDecimal(selection);
                if (decimal != null) {
                    notifySelectionChanged(new StructuredSelection(decimal));
                }
            } catch (ParseException e) {
                // expected case, not an error. The user may be still typing.
                return;
            }

        } else {
            notifySelectionChanged(selection);
        }
    }
    
    /**
     * Expects a structured selection whose first element is a String. Any other element type fails
     * with a ClassCastException rather than a ParseException.
     */
    private BigDecimal getDecimal(ISelection sel) throws ParseException {
        IStructuredSelection selection = (IStructuredSelection) sel;
        String element = (String) selection.getFirstElement();
        
        return fParser.parse(element);
    }

}
