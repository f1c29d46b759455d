// Stand-in for the team platform's item view control (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.itemview;

import com.ibm.team.feed.ui.internal.itemview.DefaultTimelineContentProvider;
import com.ibm.team.jface.timeline.TimelineViewer;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ItemViewControl {

    private final ItemViewUIConfigurer fConfigurer;
    private final ListenerList<IItemViewListener> fListeners = new ListenerList<IItemViewListener>();
    private boolean fSidebarHidden;
    private TimelineViewer fTimelineViewer;
    private Composite fBrowserContainer;

    /**
     * A view of items: a bar with a quick search field, the sorters and filters of the configurer,
     * expand and collapse, then the timeline that chooses the days shown and the container that
     * the item viewer goes into. The listeners hear what the user chooses.
     */
    public ItemViewControl(ItemViewUIConfigurer configurer, DefaultTimelineContentProvider timelineContentProvider) {
        fConfigurer = configurer;
    }

    /** The timeline is a side bar; hidden, it is not created. */
    public void setSidebarHidden(boolean hidden) {
        fSidebarHidden = hidden;
    }

    public void addItemViewListener(IItemViewListener listener) {
        fListeners.add(listener);
    }

    public void create(Composite parent, FormToolkit toolkit) {
        Composite bar = toolkit.createComposite(parent);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        bar.setLayout(new GridLayout(3 + fConfigurer.getFilters().size(), false));
        final Text search = toolkit.createText(bar, "", SWT.SEARCH | SWT.ICON_CANCEL); //$NON-NLS-1$
        search.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        search.addModifyListener(e -> {
            for (IItemViewListener listener : fListeners) {
                if (search.getText().length() == 0) {
                    listener.quickSearchCanceld();
                } else {
                    listener.quickSearched(search.getText());
                }
            }
        });
        final Combo sorters = new Combo(bar, SWT.READ_ONLY);
        for (ItemViewerSorter sorter : fConfigurer.getSorters()) {
            sorters.add(sorter.getLabel());
        }
        if (fConfigurer.getDefaultSorter() != null) {
            sorters.select(fConfigurer.getSorters().indexOf(fConfigurer.getDefaultSorter()));
        }
        sorters.addListener(SWT.Selection, e -> {
            for (IItemViewListener listener : fListeners) {
                listener.sorted(fConfigurer.getSorters().get(sorters.getSelectionIndex()).getId());
            }
        });
        for (final ItemViewerFilter filter : fConfigurer.getFilters()) {
            final Button check = toolkit.createButton(bar, filter.getLabel(), SWT.CHECK);
            check.addListener(SWT.Selection, e -> {
                for (IItemViewListener listener : fListeners) {
                    listener.filtered(filter.getId(), check.getSelection());
                }
            });
        }
        ToolBar tools = new ToolBar(bar, SWT.FLAT);
        ToolItem expand = new ToolItem(tools, SWT.PUSH);
        expand.setText("+"); //$NON-NLS-1$
        expand.setToolTipText("Expand All"); //$NON-NLS-1$
        expand.addListener(SWT.Selection, e -> {
            for (IItemViewListener listener : fListeners) {
                listener.expandedAll();
            }
        });
        ToolItem collapse = new ToolItem(tools, SWT.PUSH);
        collapse.setText("-"); //$NON-NLS-1$
        collapse.setToolTipText("Collapse All"); //$NON-NLS-1$
        collapse.addListener(SWT.Selection, e -> {
            for (IItemViewListener listener : fListeners) {
                listener.collapsedAll();
            }
        });
        fTimelineViewer = new TimelineViewer(parent, "From:", "To:"); //$NON-NLS-1$ //$NON-NLS-2$
        toolkit.adapt(fTimelineViewer.getControl());
        fTimelineViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fTimelineViewer.getControl().setVisible(!fSidebarHidden);
        ((GridData) fTimelineViewer.getControl().getLayoutData()).exclude = fSidebarHidden;
        fBrowserContainer = toolkit.createComposite(parent);
        fBrowserContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        fBrowserContainer.setLayout(layout);
    }

    public TimelineViewer getTimelineViewer() {
        return fTimelineViewer;
    }

    /** The composite the item viewer is created in. */
    public Composite getBrowserContainer() {
        return fBrowserContainer;
    }
}
