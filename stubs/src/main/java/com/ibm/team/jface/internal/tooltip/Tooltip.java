// Stand-in for the team platform's tooltip (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.internal.tooltip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class Tooltip {

    private final Shell fShell;

    /**
     * A small window that shows the text next to the pointer; a click on its link runs the
     * opener (when there is one) and closes it.
     */
    public Tooltip(Shell parent, String text, final Runnable opener) {
        fShell = new Shell(parent, SWT.TOOL | SWT.ON_TOP | SWT.NO_FOCUS);
        fShell.setLayout(new FillLayout());
        Link link = new Link(fShell, SWT.WRAP);
        // a Link takes "&" for a mnemonic ("&&" shows one) and no entities: "<" shows as itself
        link.setText(opener == null ? text.replace("&", "&&") : "<a>" + text.replace("&", "&&") + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        link.setBackground(fShell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        link.setForeground(fShell.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        if (opener != null) {
            link.addListener(SWT.Selection, e -> {
                close();
                opener.run();
            });
        }
    }

    /** Shows the tooltip a little below and right of the location. */
    public void open(Point location) {
        Point size = fShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        fShell.setSize(Math.min(size.x, 400), Math.min(size.y, 300));
        fShell.setLocation(location.x + 10, location.y + 16);
        fShell.setVisible(true);
        closeWhenLeft(location);
    }

    /**
     * Closes the tooltip as a hover closes: when the pointer is neither on it nor near the place
     * it was shown for, when a control outside it takes the focus, or when its window is no
     * longer the active one.
     */
    private void closeWhenLeft(Point location) {
        final Display display = fShell.getDisplay();
        final Rectangle subject = new Rectangle(location.x - 20, location.y - 20, 40, 40);
        final Shell parent = (Shell) fShell.getParent();
        final Listener close = e -> {
            if (!(e.widget instanceof Control) || ((Control) e.widget).getShell() != fShell) {
                close();
            }
        };
        display.addFilter(SWT.FocusIn, close);
        parent.addListener(SWT.Deactivate, close);
        fShell.addListener(SWT.Dispose, e -> {
            display.removeFilter(SWT.FocusIn, close);
            if (!parent.isDisposed()) {
                parent.removeListener(SWT.Deactivate, close);
            }
        });
        display.timerExec(200, new Runnable() {
            public void run() {
                Point pointer = display.getCursorLocation();
                if (!fShell.isDisposed() && !subject.contains(pointer) && !fShell.getBounds().contains(pointer)) {
                    close();
                } else if (!fShell.isDisposed()) {
                    display.timerExec(200, this);
                }
            }
        });
    }

    public void close() {
        if (!fShell.isDisposed()) {
            fShell.dispose();
        }
    }

    public boolean isDisposed() {
        return fShell.isDisposed();
    }

    public boolean isVisible() {
        return !fShell.isDisposed() && fShell.isVisible();
    }
}
