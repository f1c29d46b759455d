// Stand-in for the team platform's date picker (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.calendar;

public class DatePicker {
    public enum ViewModes {
    }

    // Stand-in: a small calendar shell under the given location; open() waits until a day is chosen or the shell is closed.
    private final org.eclipse.swt.widgets.Shell fParent;
    private org.eclipse.swt.graphics.Point fLocation;
    private java.util.Date fDate;

    public DatePicker(org.eclipse.swt.widgets.Shell parent) {
        this(parent, org.eclipse.swt.SWT.NONE);
    }

    public DatePicker(org.eclipse.swt.widgets.Shell parent, int style) {
        fParent = parent;
    }

    public void setLocation(int x, int y) {
        fLocation = new org.eclipse.swt.graphics.Point(x, y);
    }

    public void open() {
        final org.eclipse.swt.widgets.Shell shell = new org.eclipse.swt.widgets.Shell(fParent, org.eclipse.swt.SWT.TOOL | org.eclipse.swt.SWT.CLOSE);
        shell.setLayout(new org.eclipse.swt.layout.FillLayout());
        final org.eclipse.swt.widgets.DateTime calendar = new org.eclipse.swt.widgets.DateTime(shell, org.eclipse.swt.SWT.CALENDAR);
        calendar.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
            @Override
            public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent e) {
                java.util.Calendar day = java.util.Calendar.getInstance();
                day.clear();
                day.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
                fDate = day.getTime();
                shell.close();
            }
        });
        shell.pack();
        if (fLocation != null)
            shell.setLocation(fLocation);
        shell.open();
        org.eclipse.swt.widgets.Display display = shell.getDisplay();
        while (!shell.isDisposed())
            if (!display.readAndDispatch())
                display.sleep();
    }

    /** The chosen day, or null when none was chosen. */
    public java.util.Date getDateObject() {
        return fDate;
    }
}
