// Stand-in for the team platform's item viewer (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.itemview;

import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import java.util.HashMap;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ItemViewer extends org.eclipse.jface.viewers.TableViewer {

    /**
     * Lists items in a table: their date, the title and the text of their preview (from the
     * domain adapter of the item). parent is the browser container of an ItemViewControl.
     */
    public ItemViewer(Composite parent, ContextProvider contextProvider, int style, int columns) {
        super(parent, style | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
    }

    /** Adds the filter (the viewer always shows the filtered items at once). */
    public void addFilter(ViewerFilter filter, boolean refresh) {
        addFilter(filter);
    }

    /** The list shows every item whole: there is nothing to expand or collapse. */
    public void expandAll() {
        refresh();
    }

    public void collapseAll() {
        refresh();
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
