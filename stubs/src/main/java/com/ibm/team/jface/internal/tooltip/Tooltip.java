// Stand-in for the team platform's tooltip (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.internal.tooltip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Link;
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
        link.setText(opener == null ? text : "<a>" + text.replace("<", "&lt;") + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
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
