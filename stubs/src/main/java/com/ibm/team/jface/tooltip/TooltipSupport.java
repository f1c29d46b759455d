// Stand-in for the team platform's tooltip support (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.tooltip;
import java.util.HashMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Point;
import com.ibm.team.jface.preview.IDomainAdapter;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

/** Shows a tooltip for the element under the mouse in a control; subclasses map positions to elements. */
public class TooltipSupport {

    private final Control fControl;

    public TooltipSupport(Control control, boolean showOnHover, boolean followMouse) {
        fControl = control;
        if (showOnHover) {
            control.addMouseTrackListener(new MouseTrackAdapter() {
                @Override
                public void mouseHover(MouseEvent e) {
                    Object element = getElement(fControl, e.x, e.y);
                    if (!fControl.isDisposed()) {
                        fControl.setToolTipText(element == null ? null : plainText(getMarkup(element, false)));
                    }
                }
            });
        }
        // Ctrl+click opens the element under the mouse (the native tooltip has no open link).
        control.addMouseListener(new org.eclipse.swt.events.MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                if ((e.stateMask & org.eclipse.swt.SWT.MOD1) != 0) {
                    Object element = getElement(fControl, e.x, e.y);
                    if (element != null)
                        openRequested(doResolve(element));
                }
            }
        });
    }

    /** The element at the position in the control: the element of the table's or tree's row there, else null. */
    protected Object mapElement(int x, int y) {
        Point point = new Point(x, y);
        org.eclipse.swt.widgets.Item item = fControl instanceof org.eclipse.swt.widgets.Table ? ((org.eclipse.swt.widgets.Table) fControl).getItem(point)
                : fControl instanceof org.eclipse.swt.widgets.Tree ? ((org.eclipse.swt.widgets.Tree) fControl).getItem(point) : null;
        return item == null ? null : item.getData();
    }

    /** The text (plain or HTML markup) shown for the element: its domain adapter's hover, else none. */
    protected String getMarkup(Object element, boolean isFocus) {
        IDomainAdapter adapter = element == null ? null : com.ibm.team.jface.preview.DomainAdapterUtils.getDomainAdapter(doResolve(element));
        if (adapter == null)
            return null;
        IDomainAdapter.Info info = new IDomainAdapter.Info();
        info.isHoverTooltip = true;
        info.isFocusTooltip = isFocus;
        return getMarkupInBackground(adapter, doResolve(element), info, new org.eclipse.core.runtime.NullProgressMonitor());
    }

    /** The size of a focused (sticky) tooltip that the user did not size. */
    public static final Point PREFERRED_SIZE = new Point(400, 300);

    /** The size of the focused tooltip; the native tooltip of the stand-in sizes itself, so this is not used. */
    public void setPreferredFocusSize(Point size) {
    }

    /** The element whose markup is shown for the mapped element; by default the element itself. */
    protected Object doResolve(Object element) {
        return element;
    }

    /** The HTML body the domain adapter generates for the element. */
    protected String getMarkupInBackground(IDomainAdapter adapter, Object element, IDomainAdapter.Info info, IProgressMonitor monitor) {
        StringBuffer body = new StringBuffer();
        adapter.generateContentAsHTML(new HashMap<Object, Object>(), body, element, info);
        return body.toString();
    }

    /**
     * The markup as plain text for the native tooltip: list items, breaks, blocks and table rows on
     * lines of their own, table cells apart, the head (styles) and tags left out.
     */
    public static String plainText(String markup) {
        if (markup == null)
            return null;
        String text = markup.replaceAll("(?is)<head>.*?</head>|<style.*?</style>", "") //$NON-NLS-1$ //$NON-NLS-2$
                .replaceAll("(?i)</t[dh]>", "   ").replaceAll("(?i)<li>\\s*", "\n- ").replaceAll("(?i)<br\\s*/?>|</p>|<ul>|<table[^>]*>|</tr>|</div>", "\n").replaceAll("<[^>]*>", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
        return text.replaceAll("[ \\t]*\n[ \\t\n]*", "\n").replace("&nbsp;", " ").replace("&nbsp", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&").trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
    }


    /** The element at the position in the control; by default the element mapped at the position. */
    public Object getElement(Control control, int x, int y) {
        return mapElement(x, y);
    }

    /** Asked to open the element of the tooltip (e.g. in its editor); nothing by default. */
    protected void openRequested(Object element) {
    }

    /** Computes the markup in a job and shows it in the control's tooltip when done. */
    protected void setMarkupJob(final com.ibm.team.jface.internal.tooltip.MarkupJob job) {
        new org.eclipse.core.runtime.jobs.Job(job.getWaitMessage()) {
            @Override
            protected org.eclipse.core.runtime.IStatus run(org.eclipse.core.runtime.IProgressMonitor monitor) {
                final String markup = job.run(monitor);
                if (!fControl.isDisposed()) {
                    fControl.getDisplay().asyncExec(() -> {
                        if (!fControl.isDisposed())
                            fControl.setToolTipText(plainText(markup));
                    });
                }
                return org.eclipse.core.runtime.Status.OK_STATUS;
            }
        }.schedule();
    }

    /** Removes the tooltip from the control. */
    public void dispose() {
        if (!fControl.isDisposed())
            fControl.setToolTipText(null);
    }
}
