// Stand-in for the team platform's timeline viewer (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.timeline;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

/**
 * Chooses a range of days: two date fields, from and to. Its selection is the {@link Range}; the
 * input (items with dates) opens the range to the days of the oldest and the newest item.
 */
public class TimelineViewer implements ISelectionProvider {

    private final DateTime fFrom;
    private final DateTime fTo;
    private final ListenerList<ISelectionChangedListener> fListeners = new ListenerList<ISelectionChangedListener>();

    public TimelineViewer(Composite parent, String fromLabel, String toLabel) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(4, false));
        new Label(composite, SWT.NONE).setText(fromLabel);
        fFrom = new DateTime(composite, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
        new Label(composite, SWT.NONE).setText(toLabel);
        fTo = new DateTime(composite, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
        fFrom.addListener(SWT.Selection, e -> fireSelectionChanged());
        fTo.addListener(SWT.Selection, e -> fireSelectionChanged());
    }

    public Composite getControl() {
        return fFrom.getParent();
    }

    /** Opens the range to the dates of the items (see {@link #getDate(Object)}). */
    public void setInput(Object[] items) {
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        for (Object item : items) {
            Date date = getDate(item);
            if (date != null) {
                min = Math.min(min, date.getTime());
                max = Math.max(max, date.getTime());
            }
        }
        if (min <= max) {
            setVisibleRange(new Range(min, max));
        }
    }

    public void setVisibleRange(Range range) {
        set(fFrom, range.getStart());
        set(fTo, range.getEnd());
    }

    private static void set(DateTime field, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        field.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** From the start of the first day to the end of the last day. */
    public Range getRange() {
        Calendar from = Calendar.getInstance();
        from.clear();
        from.set(fFrom.getYear(), fFrom.getMonth(), fFrom.getDay());
        Calendar to = Calendar.getInstance();
        to.clear();
        to.set(fTo.getYear(), fTo.getMonth(), fTo.getDay());
        to.add(Calendar.DAY_OF_YEAR, 1);
        return new Range(from.getTimeInMillis(), to.getTimeInMillis() - 1);
    }

    public ISelection getSelection() {
        return new StructuredSelection(getRange());
    }

    public void setSelection(ISelection selection) {
        Object range = ((StructuredSelection) selection).getFirstElement();
        if (range instanceof Range) {
            setVisibleRange((Range) range);
            fireSelectionChanged();
        }
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        fListeners.add(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        fListeners.remove(listener);
    }

    private void fireSelectionChanged() {
        SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
        for (ISelectionChangedListener listener : fListeners) {
            listener.selectionChanged(event);
        }
    }

    /** The date of an item: what its public getDate() method returns, or null. */
    public static Date getDate(Object item) {
        if (item == null) {
            return null;
        }
        try {
            Object date = item.getClass().getMethod("getDate").invoke(item); //$NON-NLS-1$
            return date instanceof Date ? (Date) date : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
