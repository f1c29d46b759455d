// Stand-in for the team platform's item viewer (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.itemview;

import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import java.util.HashMap;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ItemViewer extends org.eclipse.jface.viewers.TreeViewer {

    /**
     * Lists items in a tree: their date, the title and the text of their preview (from the
     * domain adapter of the item); expanded, as items show at first, an item shows the lines of
     * its preview (see ItemViewerContentProvider). parent is the browser container of an
     * ItemViewControl.
     */
    public ItemViewer(Composite parent, ContextProvider contextProvider, int style, int columns) {
        super(parent, style | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        setAutoExpandLevel(ALL_LEVELS);
    }

    private boolean fCollapsed;

    /** Items that a refresh brings in (e.g. when a filter changes) show expanded too, until collapseAll. */
    @Override
    public void refresh() {
        super.refresh();
        if (!fCollapsed) {
            super.expandAll();
        }
    }

    @Override
    public void expandAll() {
        fCollapsed = false;
        super.expandAll();
    }

    @Override
    public void collapseAll() {
        fCollapsed = true;
        super.collapseAll();
    }

    /** Adds the filter (the viewer always shows the filtered items at once). */
    public void addFilter(ViewerFilter filter, boolean refresh) {
        addFilter(filter);
    }

    /** The lines of the item's preview (table rows and paragraphs, see TooltipSupport.plainText); none without a domain adapter. */
    public static String[] getLines(Object item) {
        IDomainAdapter adapter = DomainAdapterUtils.getDomainAdapter(item);
        if (adapter == null) {
            return new String[0];
        }
        StringBuffer body = new StringBuffer();
        adapter.generateContentAsHTML(new HashMap<Object, Object>(), body, item, new IDomainAdapter.Info());
        String text = com.ibm.team.jface.tooltip.TooltipSupport.plainText(body.toString());
        return text.isEmpty() ? new String[0] : text.split("\n"); //$NON-NLS-1$
    }

    /** The title of the item and the text of its preview, from its domain adapter; else its string. */
    public static String getText(Object item) {
        IDomainAdapter adapter = DomainAdapterUtils.getDomainAdapter(item);
        if (adapter == null) {
            return String.valueOf(item);
        }
        HashMap<Object, Object> head = new HashMap<Object, Object>();
        StringBuffer body = new StringBuffer();
        adapter.generateContentAsHTML(head, body, item, new IDomainAdapter.Info());
        String text = body.toString().replaceAll("<[^>]*>", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
        String title = adapter.generateTitle(item);
        return ((title == null ? "" : title.replaceAll("<[^>]*>", "")) + ": " + text).replaceAll("\\s+", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    }
}
