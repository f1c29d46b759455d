package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.workitem.common.expression.variables.RelativeDateVariable;
import com.ibm.team.workitem.common.expression.variables.RelativeDateVariable.TimeUnit;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A control for selecting a relative date.
 * 
 */
public class RelativeDatePickerControl extends AbstractSelectionProvider {
    private TextControl fNumberControl;
    private ComboViewer fTimeUnitCombo;

    /**
     * A flag that avoids multiple event notifications during programmatic
     * re-selection.
     */
    private boolean fNotificationSuspended = false;

    /**
     * A flag specifiying whether future variables should be supported.
     */
    private boolean fAllowFutureVariables = true;

    /**
     * Returns localized names for the values of the {@link TimeUnit}
     * enumeration.
     */
    private LabelProvider fTimeUnitLabelProvider = new LabelProvider() {

        @Override
        public String getText(Object element) {
            if (element instanceof TimeUnit) {
                TimeUnit timeUnit = (TimeUnit) element;
                switch (timeUnit) {
                case MINUTES_AGO:
                    return Messages.RelativeDatePickerControl_MINUTES_AGO;
                case HOURS_AGO:
                    return Messages.RelativeDatePickerControl_HOURS_AGO;
                case DAYS_AGO:
                    return Messages.RelativeDatePickerControl_DAYS_AGO;
                case MONTHS_AGO:
                    return Messages.RelativeDatePickerControl_MONTHS_AGO;
                case YEARS_AGO:
                    return Messages.RelativeDatePickerControl_YEARS_AGO;
                case MINUTES_FROM_NOW:
                    return Messages.RelativeDatePickerControl_MINUTES_FROM_NOW;
                case HOURS_FROM_NOW:
                    return Messages.RelativeDatePickerControl_HOURS_FROM_NOW;
                case DAYS_FROM_NOW:
                    return Messages.RelativeDatePickerControl_DAYS_FROM_NOW;
                case MONTHS_FROM_NOW:
                    return Messages.RelativeDatePickerControl_MONTHS_FROM_NOW;
                case YEARS_FROM_NOW:
                    return Messages.RelativeDatePickerControl_YEARS_FROM_NOW;
                default:
                    break;
                }
            }
            return super.getText(element);
        }
    };

    /**
     * A viewer filter that filters out the future variables if
     * {@link #fAllowFutureVariables} is set to <code>false</code>.
     */
    private ViewerFilter fRangeFilter = new ViewerFilter() {
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            // Only hides units once future variables are disallowed; unit.isPast() decides which
            // remain, and any non-TimeUnit element is always kept.
            if (!fAllowFutureVariables && element instanceof TimeUnit) {
                TimeUnit unit = (TimeUnit) element;
                return unit.isPast();
            }
            return true;
        }
    };

    /**
     * Constructor.
     * 
     * @param parent
     *            the parent composite
     */
    public RelativeDatePickerControl(Composite parent) {

        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);

        // create number text field
        fNumberControl = new TextControl(parent, SWT.SINGLE | SWT.BORDER);
        fNumberControl.setValidator(NumberValidator.INTEGER_VALIDATOR, TextControl.Options.VERIFY_STRICT);
        fNumberControl.setWidthHintInChars(5);
        fNumberControl.useMultiSelection(false);

        // create time units combo
        fTimeUnitCombo = new ComboViewer(parent);
        fTimeUnitCombo.setContentProvider(new ArrayContentProvider());
        fTimeUnitCombo.setLabelProvider(fTimeUnitLabelProvider);
        fTimeUnitCombo.addFilter(fRangeFilter);
        fTimeUnitCombo.setInput(TimeUnit.values());
        // DAYS_AGO is the initial unit, so getTimeUnit() returns a value even before any selection
        // has been set.
        fTimeUnitCombo.setSelection(new StructuredSelection(TimeUnit.DAYS_AGO));

        GridDataFactory.fillDefaults().grab(true, false).applyTo(fTimeUnitCombo.getControl());

        // Listeners are added last, so the initial combo selection above fires no notification.
        installListeners();
    }

    /**
     * Sets whether future variables should be supported by this control.
     * 
     * @param showFuture
     *            <code>true</code> if this controls should support future
     *            variables, <code>false</code> otherwise.
     */
    public void setAllowFutureVariables(boolean showFuture) {
        fAllowFutureVariables = showFuture;
        // The combo exists once the constructor has run; refresh() reapplies fRangeFilter so the
        // shown units follow the new flag.
        if (fTimeUnitCombo != null) {
            fTimeUnitCombo.refresh();
        }
    }

    /**
     * Installs the necessary listeners.
     */
    private void installListeners() {

        ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                notifySelectionChanged();
            }
        };

        fNumberControl.addSelectionChangedListener(selectionChangedListener);
        fTimeUnitCombo.addSelectionChangedListener(selectionChangedListener);
    }

    public void adapt(FormToolkit toolkit) {
        toolkit.adapt(fNumberControl.getTextControl(), true, false);
        toolkit.adapt(fTimeUnitCombo.getCombo(), true, false);
    }

    public void setSelection(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            if (structuredSelection.getFirstElement() instanceof RelativeDateVariable) {
                RelativeDateVariable variable = (RelativeDateVariable) structuredSelection.getFirstElement();
                boolean hasChanged = false;

                // The finally block clears the suspension flag even if parsing or setting a
                // selection throws, so later user edits still notify.
                try {
                    suspendNotification();

                    // update text control
                    if (isNumberControlEmpty() || getTimeSpan() != variable.getTimeSpan()) {
                        fNumberControl.setSelection(new StructuredSelection(Integer.toString(variable.getTimeSpan())));
                        hasChanged = true;
                    }

                    // update combo
                    if (getTimeUnit() != variable.getTimeUnit()) {
                        fTimeUnitCombo.setSelection(new StructuredSelection(variable.getTimeUnit()));
                        hasChanged = true;
                    }
                } finally {
                    resumeNotification(hasChanged);
                }
            }
        }
    }

    /**
     * Suspends {@link SelectionChangedEvent} notification.
     */
    private void suspendNotification() {
        fNotificationSuspended = true;
    }

    /**
     * Resumes {@link SelectionChangedEvent} notification and, if
     * <code>hasChanged</code> is <code>true</code>, notifies listeners about
     * the new selection.
     * 
     * @param hasChanged
     *            <code>true</code> if the resumed suspension has changed the
     *            {@link ISelection} of this provider, <code>false</code>
     *            otherwise
     */
    private void resumeNotification(boolean hasChanged) {
        fNotificationSuspended = false;
        if (hasChanged) {
            notifySelectionChanged();
        }
    }

    /**
     * Notifies this provider's selection changed listeners about the selection
     * change.
     */
    private void notifySelectionChanged() {
        // Returns early while setSelection() is updating both widgets, because the first widget
        // change would otherwise report a mix of old and new values.
        if (fNotificationSuspended) {
            return;
        }

        // An invalid or empty number yields StructuredSelection.EMPTY instead of a variable, so
        // listeners can tell that no usable value exists.
        if (fNumberControl.isInputValid() && !isNumberControlEmpty()) {
            TimeUnit timeUnit = getTimeUnit();
            int timeSpan = getTimeSpan();
            RelativeDateVariable variable = new RelativeDateVariable(timeUnit, timeSpan);
            notifySelectionChanged(new StructuredSelection(variable));

        } else {
            notifySelectionChanged(StructuredSelection.EMPTY);
        }
    }

    /**
     * Returns the {@link TimeUnit} that has been selected by the user in this
     * control.
     * 
     * @return the selected {@link TimeUnit}
     */
    private TimeUnit getTimeUnit() {
        IStructuredSelection selection = (IStructuredSelection) fTimeUnitCombo.getSelection();
        return (TimeUnit) selection.getFirstElement();
    }

    /**
     * Returns the time span that has been entered by the user in this control.
     * 
     * @return the time span that has been entered
     */
    private int getTimeSpan() {
        IStructuredSelection selection = (IStructuredSelection) fNumberControl.getSelection();
        // Assumes the text holds a parsable integer; callers check for an empty field first, and
        // an unparsable value throws NumberFormatException.
        return Integer.parseInt((String) selection.getFirstElement());
    }

    /**
     * Returns whether no value has been entered at all.
     * 
     * @return <code>true</code> if no value has been entered, <code>false</code>
     *         otherwise
     */
    private boolean isNumberControlEmpty() {
        return fNumberControl.getSelection().isEmpty();
    }

    public void setFocus() {
        if (fNumberControl != null) {
            fNumberControl.setFocus();
        }
    }
}
