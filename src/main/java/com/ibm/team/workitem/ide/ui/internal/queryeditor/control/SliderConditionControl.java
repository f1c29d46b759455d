/*
 * Binds a numeric query condition to an SWT slider with a start label, an end label and a label
 * showing the chosen value. Integer and long conditions use the range bounds directly as slider
 * positions; float and decimal conditions use positions 0 to FLOAT_SCALE, mapped linearly onto the
 * range by getInternalValue and getExternalValue. createContent must run before setSelection or
 * user input, because it creates the slider and labels those methods use. Moving the slider turns
 * the position back into a Number, shows it and notifies listeners; setSelection only moves the
 * slider and updates the label.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.repository.common.util.NLS;

import java.math.BigDecimal;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Slider;

/**
 * A slider control for numeric query conditions.
 * 
 * @param <T>
 *            a specific Number subclass
 */
public class SliderConditionControl<T extends Number> extends AbstractConditionControl {

    /**
     * Number of slider steps for FLOAT and DECIMAL, so a range of 1.0 to 3.0 moves in steps of
     * 0.02.
     */
    private static final int FLOAT_SCALE = 100;

    private SelectionListener fSelectionListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            handleSelectionChange();
        }
    };

    private Slider fSlider;
    private Label fValueLabel;

    private Label fStartLabel;
    private Label fEndLabel;

    private final Type fType;
    private T fRangeStart;
    private T fRangeEnd;
    private String fStartLabelText;
    private String fEndLabelText;
    
    public enum Type { INTEGER, LONG, FLOAT, DECIMAL }

    public SliderConditionControl(Type type, T rangeStart, T rangeEnd) {
        Assert.isNotNull(type);
        Assert.isNotNull(rangeStart);
        Assert.isNotNull(rangeEnd);
        // The range must be strictly increasing when compared as floats, which also keeps the
        // divisor in getInternalValue from being zero.
        Assert.isLegal(rangeStart.floatValue() < rangeEnd.floatValue());
        fType = type;
        fRangeStart = rangeStart;
        fRangeEnd = rangeEnd; 
    }

    public void createContent(Composite parent) {
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(parent);
        
        // The value label shows the no-value text until setSelection or a slider move supplies a
        // number.
        fValueLabel = getSite().getToolkit().createLabel(parent, getValueText(null));
        
        fStartLabel = getSite().getToolkit().createLabel(parent, getStartLabelText());
        fSlider = new Slider(parent, SWT.HORIZONTAL);
        // SWT stops the selection at maximum minus thumb, so the thumb of 1 needs maximum + 1 to
        // reach getMaximum(); the start position is minimum plus half of maximum by operator
        // precedence, e.g. 0 + 100 / 2 = 50 for FLOAT.
        fSlider.setValues(getMinimum() + getMaximum() / 2, getMinimum(), getMaximum() + 1, 1, 1, 1);
        fSlider.addSelectionListener(fSelectionListener);
        
        fEndLabel = getSite().getToolkit().createLabel(parent, getEndLabelText());
        
        GridDataFactory.fillDefaults().span(3, 1).applyTo(fValueLabel);
        GridDataFactory.swtDefaults().applyTo(fStartLabel);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fSlider);
        GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(fEndLabel);
    }
    
    private String getValueText(Number number) {
        if (number == null) {
            return Messages.SliderConditionControl_NO_VALUE;
        }
        
        return NLS.bind(Messages.SliderConditionControl_SELECTED_VALUE_FORMAT, number);
    }
    
    private int getMinimum() {
        if (fType == Type.FLOAT || fType == Type.DECIMAL) {
            return  0;
        }
        
        // Integer and long bounds are converted with intValue, so slider positions equal the
        // condition values.
        return fRangeStart.intValue();
    }
    
    private int getMaximum() {
        if (fType == Type.FLOAT || fType == Type.DECIMAL) {
            return FLOAT_SCALE;
        }
        
        return fRangeEnd.intValue();
    }
    
    private void updateValueLabel(Number value) {
        fValueLabel.setText(getValueText(value));
    }

    public void setSelection(ISelection selection) {
        if (selection.isEmpty() || !(selection instanceof IStructuredSelection)) {
            return;
        }
        
        Object element = ((IStructuredSelection) selection).getFirstElement();
        if (element instanceof Number) {
            Number number = (Number) element;
            // Converts the condition value to a slider position; the label keeps the caller's
            // number rather than the rounded position.
            int value = getInternalValue(number);
            
            fSlider.setSelection(value);
            updateValueLabel(number);
        }
    }
    
    private int getInternalValue(Number number) {
        switch (fType) {
        case INTEGER: return number.intValue();
        case LONG: return number.intValue();
        case FLOAT:
        // Scales the value's offset within the range to 0..FLOAT_SCALE, e.g. 2.0 in 1.0..3.0 gives
        // (1.0 / 2.0) * 100 = 50.
        case DECIMAL: return Math.round((((number.floatValue() - fRangeStart.floatValue()) / (fRangeEnd.floatValue() - fRangeStart.floatValue())) * FLOAT_SCALE));
        default: return 0;
        }
    }
    
    private Number getExternalValue(int number) {
        switch (fType) {
        case INTEGER: return new Integer(number);
        case LONG: return new Long(number);
        // Inverse of getInternalValue: position 50 in 1.0..3.0 gives 1.0 + 2.0 * 50 / 100 = 2.0.
        case FLOAT: return new Float(fRangeStart.floatValue() + ((fRangeEnd.floatValue() - fRangeStart.floatValue()) * number / FLOAT_SCALE));
        // The float sum is widened to double, so the BigDecimal holds that binary value exactly,
        // with all its digits.
        case DECIMAL: return new BigDecimal(fRangeStart.floatValue() + (fRangeEnd.floatValue() - fRangeStart.floatValue()) * number / FLOAT_SCALE);
        default: return null;
        }
    }

    /**
     * Runs on user moves of the slider; a null value shows the no-value text and sends no
     * notification.
     */
    private void handleSelectionChange() {
        Number value = getExternalValue(fSlider.getSelection());
        updateValueLabel(value);
        if (value != null) {
            notifySelectionChanged(new StructuredSelection(value));
        }
    }

    public void setFocus() {
        if (fSlider != null) {
            fSlider.setFocus();
        }
    }

    @Override
    protected void inputChanged(Object input) {
        // no action required
    }
    
    /**
     * Text set through setStartLabelText takes precedence over the range start's own string form.
     */
    public String getStartLabelText() {
        if (fStartLabelText != null) {
            return fStartLabelText;
        }
        return fRangeStart.toString();
    }

    public void setStartLabelText(String startLabelText) {
        fStartLabelText = startLabelText;
        // The label exists only after createContent, so text set earlier is picked up there
        // instead.
        if (fStartLabel != null) {
            fStartLabel.setText(getStartLabelText());
        }
    }

    public String getEndLabelText() {
        if (fEndLabelText != null) {
            return fEndLabelText;
        }
        return fRangeEnd.toString();
    }

    public void setEndLabelText(String endLabelText) {
        fEndLabelText = endLabelText;
        if (fEndLabel != null) {
            fEndLabel.setText(getEndLabelText());
        }
    }
}
