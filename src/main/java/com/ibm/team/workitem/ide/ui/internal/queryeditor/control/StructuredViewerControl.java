package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.StringComparator;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.IFilteredSelectionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.IFilteredSelectionControlOwner;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.actions.ActionGroupMenuAction;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.util.DelegatingTreeContentProvider;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.util.VariableAwareComparator;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.util.VariableAwareLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ItemComparer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckable;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.progress.UIJob;

/**
 * 
 * Abstract base class for a tree or table view.
 * 
 */
public abstract class StructuredViewerControl extends AbstractConditionControl implements IFilteredSelectionControl {
    
    /**
     * Delay in milliseconds before the filter listener re-checks the cursor position while it
     * stays over the viewer border.
     */
    public static final int FILTER_SELECTION_DELAY = 250;
    
    private static final int MAGIC_WIDTH_IN_CHARS = 30;
    
    private static final int MAGIC_HEIGHT_IN_LINES = 8;
        
    private ISelectionChangedListener fSelectionChangedListener = new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event) {
            notifySelectionChanged(new StructuredSelection(getSelectedElements()));
        }
    };
    
    private ICheckStateListener fCheckStateListener = new ICheckStateListener() {
        public void checkStateChanged(CheckStateChangedEvent event) {
            notifySelectionChanged(new StructuredSelection(getSelectedElements()));
        }
    };
    
    private DisposeListener fDisposeListener = new DisposeListener() {
        public void widgetDisposed(DisposeEvent e) {
            dispose();
        }
    };
    
    private KeyAdapter fPopupAdapter = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            // Only printable characters above the space character open the popup, so space,
            // control keys and navigation keys keep their default viewer behaviour.
            if (e.character > 32) {
                ElementSelectionPopupDialog dialog = getElementSelectionDialog(String.valueOf(e.character));
                if (dialog != null) {
                    // Consuming the key stops the viewer from also acting on it; the same
                    // character becomes the popup's initial filter text instead.
                    e.doit = false;
                    dialog.open();
                }
            }
            super.keyPressed(e);
        }
    };
    
    private int fWidthHintInChars = MAGIC_WIDTH_IN_CHARS;
    
    private int fHeightHintInLines = MAGIC_HEIGHT_IN_LINES;
    
    private StructuredViewer fViewer;
    
    private IBaseLabelProvider fLabelProvider;
    
    private VariableAwareLabelProvider fPopupLabelProvider;

    private IContentProvider fContentProvider;
    
    private IContentProvider fPopupContentProvider;
    
    private ViewerComparator fComparator;
    
    private ViewerFilter[] fFilters;
    
    protected IElementComparer fElementComparer;
    
    private boolean fIsFiltering;
    
    private boolean fIsViewerFiltered = false;
    
    private FilterSelectionListener fFilterListener;
    
    private Composite fBorder;
    
    protected Text fSearchInput;
    
    /**
     * Selected elements are kept here rather than read back from the viewer, so checks survive
     * refreshes and filtering that hide or rebuild rows.
     */
    protected ItemHandleAwareHashSet<Object> fSelectedItems = new ItemHandleAwareHashSet<Object>();
    
    protected boolean fIsSearchable = true;
    
    /**
     * ItemComparer is the default, so item handles are matched by identity rather than object
     * equality unless setElementComparer replaces it before createContent.
     */
    public StructuredViewerControl(){
        fElementComparer = new ItemComparer();
    }
    
    /**
     * Set the label provider for the viewer control.<br/>
     * The specified label provider is wrapped using a {@link VariableAwareLabelProvider}
     * @param labelProvider
     */
    public void setLabelProvider(IBaseLabelProvider labelProvider) {
        this.fLabelProvider = new VariableAwareLabelProvider(labelProvider);
    }
    
    /**
     * Set the label provider for the popup dialog.<br/>
     * The specified label provider is wrapped using a {@link VariableAwareLabelProvider}
     * @param labelProvider
     */
    public void setPopupLabelProvider(IBaseLabelProvider labelProvider){
        this.fPopupLabelProvider = new VariableAwareLabelProvider(labelProvider, false);
    }
    
    /**
     * Set the content provider for the viewer control.<br/>
     * The specified content provider is <b>not</b> wrapped using a {@link DelegatingTreeContentProvider}.
     * @param contentProvider
     */
    public void setContentProvider(IContentProvider contentProvider) {
        this.fContentProvider = contentProvider;
    }
    
    /**
     * Set the content provider for the popup dialog.<br/>
     * The specified content provider <b>is</b> wrapped using a {@link DelegatingTreeContentProvider}.
     * @param contentProvider
     */
    public void setPopupContentProvider(IContentProvider contentProvider){
        this.fPopupContentProvider = new DelegatingTreeContentProvider(contentProvider, false);
    }
    
    /**
     * Set the element comparer for the viewer.
     * @param comparer
     */
    public void setElementComparer(IElementComparer comparer){
        this.fElementComparer = comparer;
    }
    
    /**
     * Set the comparator for the viewer and/or popup dialog.<br/>
     * If the specified comparator is <b>not</b> <code>null</code>, it is wrapped 
     * with a {@link VariableAwareComparator}; elements it cannot compare are compared
     * using a {@link StringComparator}.<br/>
     * If the specified comparator <b>is</b> <code>null</code>, the comparator is cleared.
     * @param comparator
     */
    public <T> void setComparator(final Comparator<T> comparator) {
        if(comparator == null){
            this.fComparator = null;
            return;
        }
        // Elements of a type the wrapped comparator cannot take raise ClassCastException and fall
        // back to the string-based ViewerComparator, so mixed element kinds still sort.
        this.fComparator = new ViewerComparator(StringComparator.createComparator()){
            private VariableAwareComparator<T> variableAwareComparator;
            {
                this.variableAwareComparator = new VariableAwareComparator<T>(comparator);
            }
            
            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                try{
                    return variableAwareComparator.compare((T) e1, (T) e2);
                } catch(ClassCastException e){
                    return super.compare(viewer, e1, e2);
                }
            }
        };
    }
    
    /**
     * Set the filters for the contained viewer.
     * @param filters
     */
    public void setFilters(ViewerFilter... filters) {
        this.fFilters = filters;
    }
    
    /**
     * Update the filter state, notifies each filter if a quick-search expression was entered or not.
     */
    protected void updateFilters(String text){
        // Every filter is cast to ISearchableViewerFilter, so all configured filters must
        // implement it, and fFilters must be non-null; isSearchable guards this only for the
        // search field listeners.
        for(ViewerFilter filter: fFilters){
            if(text != null && !text.isEmpty()){
                ((ISearchableViewerFilter) filter).notifyQuicksearched(text);
            } else {
                ((ISearchableViewerFilter) filter).notifyQuicksearchCanceled();
            }
        }
    }
    
    /**
     * Set a width hint in columns, is used to calculate the minimum width of the 
     * table viewer.
     * @param chars Desired width in columns
     */
    public void setWidthHintInChars(int chars){
        this.fWidthHintInChars = chars;
    }
    
    /**
     * Get the width hint in columns.
     * @return the width in columns
     */
    protected int getWidthHintInChars(){
        return this.fWidthHintInChars;
    }
    
    /**
     * Set a height hint in lines, is used to calculate the minimum height of the 
     * table viewer.
     * @param lines Desired height in lines
     */
    public void setHeightHintInLines(int lines){
        this.fHeightHintInLines = lines;
    }
    
    /**
     * Get the height hint in lines.
     * @return the height in lines
     */
    protected int getHeightHintInLines(){
        return this.fHeightHintInLines;
    }

    /**
     * Create the control contents. Creates a {@link StructuredViewer} which displays the 
     * data as specified by the set label and content provider.<br/>
     * Add listeners and set input for the viewer.
     */
    public void createContent(Composite parent) {
        // The owner is registered before any widgets are created; it searches upwards from the
        // given parent, so the parent must already be placed under the owning composite.
        registerEditorSelectionFilterHandler(parent);
     
        // create quick filter
        if(this.isSearchable()){
            fSearchInput = getSite().getToolkit().createText(parent, "", SWT.SINGLE | SWT.SEARCH | SWT.CANCEL); //$NON-NLS-1$
            fSearchInput.getAccessible().addAccessibleListener(
              new AccessibleAdapter() {
                public void getName(AccessibleEvent e) {
                  e.result = Messages.TableViewerControl_TYPE_FILTER_TEXT;
                }
            });
            fSearchInput.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
            fSearchInput.setMessage(Messages.TableViewerControl_TYPE_FILTER_TEXT);
            fSearchInput.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updateFilters(fSearchInput.getText());
                    refresh();
                }
            });
            fSearchInput.addSelectionListener(new SelectionAdapter() {
                public void widgetDefaultSelected(SelectionEvent e) {
                    if (e.detail == SWT.CANCEL) {
                        fSearchInput.setText(""); //$NON-NLS-1$
                        updateFilters(""); //$NON-NLS-1$
                        refresh();
                    }
                }
            });
            fSearchInput.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    if (e.keyCode == SWT.ESC) {
                        fSearchInput.setText(""); //$NON-NLS-1$
                        updateFilters(""); //$NON-NLS-1$
                        refresh();
                    }
                }
            });
        }
        
        // create viewer
        QueryEditorToolkit toolkit = (QueryEditorToolkit) getSite().getToolkit();
        // The viewer sits inside a border composite, and that border is what receives the size
        // hints and what FilterSelectionListener tests against the cursor.
        fBorder = toolkit.createBorder(parent);
        fViewer = createStructuredViewer(fBorder);
        
        // The comparer, providers, comparator and filters are read only here, so their setters
        // must be called before createContent to have any effect.
        fViewer.setComparer(fElementComparer);
        fViewer.setLabelProvider(fLabelProvider);
        fViewer.setContentProvider(fContentProvider);
        fViewer.setComparator(fComparator);
        fViewer.getControl().addKeyListener(fPopupAdapter);
        fViewer.getControl().addDisposeListener(fDisposeListener);
        
        if(fFilters != null)
            fViewer.setFilters(fFilters);
        
        // Checkable viewers report changes through check events and others through selection
        // events; only one listener is attached so each change notifies once.
        if (fViewer instanceof ICheckable) {
            ICheckable checkable = (ICheckable) fViewer;
            checkable.addCheckStateListener(fCheckStateListener);
        } else {
            fViewer.addSelectionChangedListener(fSelectionChangedListener);
        }
        
        // While filter selection is on, the viewer shows all elements while focused and only the
        // selection once focus leaves.
        fViewer.getControl().addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent evt) {
                if (fIsFiltering) {
                    setFiltered(true);
                }
            }
            
            public void focusGained(FocusEvent evt) {
                if (fIsFiltering) {
                    setFiltered(false);
                }
            }
        });
        
        // Mouse movement drives the same filtered and unfiltered switching as focus, through the
        // lazily created shared listener.
        fViewer.getControl().addListener(SWT.MouseMove, getFilterSelectionListener());
        
        GridLayoutFactory.fillDefaults().applyTo(parent);
        // The hints call getMinWidth and getMinHeight, which read the viewer control, so this must
        // run after the viewer exists.
        GridDataFactory.fillDefaults().grab(true, true).hint(getMinWidth(), getMinHeight()).applyTo(fBorder);

        // The toolbar is filled after the layout, and only when createFilterActionGroup returns a
        // group.
        initializeToolBar();
        
        getSite().showSummary(true);
    }

    public void setFilterSelection(boolean isFiltering) {
        fIsFiltering = isFiltering;
        fIsViewerFiltered = isFiltering;
        setFiltered(isFiltering);
    }
    
    private ElementSelectionPopupDialog getElementSelectionDialog(String initialText){
        // Without a popup content provider there is no popup, and typed keys reach the viewer
        // unchanged.
        if(fPopupContentProvider == null)
            return null;
        ElementSelectionPopupDialog dialog = new ElementSelectionPopupDialog(fViewer.getControl().getShell(), SWT.NONE, false, true, false, Messages.StructuredViewerControl_START_TYPING_INFO_TEXT){
            @Override
            protected void handleSelection(ISelection selection) {
                StructuredViewerControl.this.handlePopupSelection(selection);
            }
        };
        dialog.setContentProvider(fPopupContentProvider);
        dialog.setLabelProvider(fPopupLabelProvider);
        dialog.setComparator(fComparator);
        dialog.setFilters(fFilters);
        // The popup gets the viewer's current input, so it lists the same elements as the viewer,
        // with the popup's own providers applied.
        dialog.setInput(getResolvedInput());
        dialog.setInitialFilterText(initialText);
        dialog.setSize(50, 15);
        Point location = getViewerLocation();
        dialog.setInitialLocation(location);
        return dialog;
    }
    
    /**
     * Get the viewer control's location.
     * @return location
     */
    private Point getViewerLocation(){
        Point location = fViewer.getControl().getLocation();
        // The viewer location is relative to its parent, so it is mapped to display coordinates
        // for placing the popup.
        location = fViewer.getControl().getParent().toDisplay(location);
        return location;
    }

    public void setFocus() {
        if (fViewer != null) {
            fViewer.getControl().setFocus();
        }
    }
    
    /**
     * Set the viewer's filter state.
     * @param filtered
     */
    protected abstract void setFiltered(boolean filtered);
    
    protected abstract boolean isFiltered();

    protected StructuredViewer getViewer() {
        return fViewer;
    }
    
    /**
     * Sets viewer input.
     */
    protected void inputChanged(Object input) {
        fViewer.setInput(input);
    }
    
    /**
     * Get resolved input.
     * @return Object
     */
    protected Object getResolvedInput(){
        return fViewer.getInput();
    }

    protected void initializeToolBar() {
        ActionGroup filterActions = createFilterActionGroup();
        if (filterActions != null) {
            ActionGroupMenuAction filterAction = new ActionGroupMenuAction(Messages.StructuredViewerControl_FILTERS_LABEL);
            filterAction.setActionGroup(filterActions);
            filterAction.setImageDescriptor(ImagePool.FILTER_ICON);
            getSite().getToolBarManager().add(filterAction);
            getSite().getToolBarManager().update(false);
        }
    }
    
    /**
     * @return <code>true</code> if a filter action group is provided
     */
    @Override
    public boolean hasToolBarContributions(){
        if(this.createFilterActionGroup() != null)
            return true;
        return false;
    }

    protected ActionGroup createFilterActionGroup() {
        return null;
    }
    
    /**
     * Set a new selection on the viewer, leaving out parameter elements, and post
     * notification to listeners.
     * @param selection The requested selection
     */
    @Override
    public void setSelection(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;

            // The selection is copied into a new list so that parameter variables can be removed
            // without changing the caller's selection.
            List<Object> elements = new ArrayList<Object>(structuredSelection.toList());
            for (Iterator<Object> it = elements.iterator(); it.hasNext();) {
                Object cur = it.next();
                boolean isParameter = cur instanceof IAttributeVariable && ((IAttributeVariable)cur).isParameter();
                if (isParameter) {
                    it.remove();
                }
            }
            setSelectedElements(elements.toArray());
            // Listeners still receive the original selection, parameters included, while the
            // viewer is set without them.
            notifySelectionChanged(structuredSelection);
        }
    }
    
    /**
     * Get a {@link FilterSelectionListener}.
     * @return FilterSelectionListener
     */
    public FilterSelectionListener getFilterSelectionListener(){
        if(fFilterListener == null)
            fFilterListener = new FilterSelectionListener();
        return fFilterListener;
    }
    
    @Override
    protected void restoreLastSelection(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            setSelectedElements(structuredSelection.toArray());
        }
    }
    
    /**
     * Add the popup selection to the viewer's selection.
     * @param selection
     */
    protected void handlePopupSelection(ISelection selection){
        // append selection
        if(!selection.isEmpty() && selection instanceof IStructuredSelection){
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            // The union is built in an item-handle-aware set so that an element already selected
            // is not added a second time when picked again in the popup.
            ItemHandleAwareHashSet<Object> newSelection = new ItemHandleAwareHashSet<Object>();
            newSelection.addAll(structuredSelection.toList());
            newSelection.addAll(Arrays.asList(getSelectedElements()));
            setSelection(new StructuredSelection(newSelection.toArray()));
        }
    }
    
    /**
     * Dispose the popup content and label providers.
     */
    private void dispose(){
        // Each provider is set to null after disposal so that a second dispose event does not
        // dispose it again.
        if(fPopupContentProvider != null){
            fPopupContentProvider.dispose();
            fPopupContentProvider = null;
        }
        if(fPopupLabelProvider != null){
            // The popup label provider was built here around a caller's provider, so the wrapped
            // provider is disposed too.
            fPopupLabelProvider.disposeDelegate();
            fPopupLabelProvider.dispose();
            fPopupLabelProvider = null;
        }
    }

    protected abstract StructuredViewer createStructuredViewer(Composite parent);
    
    /**
     * Get the contained selection.
     * @return Object[]
     */
    protected abstract Object[] getSelectedElements();
    
    /**
     * Set the contained viewers selection to the specified elements.
     * @param elements to select
     */
    protected abstract void setSelectedElements(Object[] elements);
    
    /**
     * Get the minimum width of the contained resource.
     * @return width
     */
    protected abstract int getMinWidth();
    
    /**
     * Get the minimum height of the contained resource.
     * @return height
     */
    protected abstract int getMinHeight();
    
    private void updateViewerControl(boolean isFiltered) {
        // The filter state is changed only on a real transition, so repeated mouse moves over the
        // same area do no work.
        if (fIsViewerFiltered == isFiltered) {
            return;
        }
        
        fIsViewerFiltered = isFiltered;
        setFiltered(fIsViewerFiltered);
    }
    
    /**
     * Register filter selection change handler on the owner of this control.
     * @param parent
     */
    private void registerEditorSelectionFilterHandler(Composite parent) {
        IFilteredSelectionControlOwner owner = findOwner(parent);
        if (owner != null) {
            owner.registerControl(this);
        }
    }

    /**
     * Find a {@link IFilteredSelectionControlOwner} in the parents of the specified Composite.
     * @param parent Composite
     * @return the filtered selection control owner or <code>null</code>
     */
    private IFilteredSelectionControlOwner findOwner(Composite parent) {
        // The search walks up the widget tree to the first composite carrying the owner property
        // and gives null at the shell top.
        while (parent != null && parent.getData(IFilteredSelectionControlOwner.PROPERTY) == null) { 
            parent = parent.getParent();
        }
        if (parent != null) {
            return (IFilteredSelectionControlOwner) parent.getData(IFilteredSelectionControlOwner.PROPERTY); 
        }
        return null;
    }
    
    protected void refresh(){
        getViewer().refresh();
        // A checkbox tree is fully expanded after refresh so that the check calls below can reach
        // nested elements.
        if(getViewer() instanceof CheckboxTreeViewer){
            ((CheckboxTreeViewer) getViewer()).expandAll();
        }
        if (getViewer() instanceof ICheckable) {
            // Refresh can drop check marks, so every remembered item is checked again; elements
            // that are filtered out are ignored by the viewer.
            Object[] items = fSelectedItems.toArray();
            int count = items.length;
            int index = 0;
            while (true) {
                if (index < count) {
                    Object element = items[index];
                    ((ICheckable) getViewer()).setChecked(element, true);
                    index += 1;
                } else {
                    return;
                }
            }
        }
    }
    
    private class FilterSelectionListener implements Listener {

        public void handleEvent(Event evt) {
            // Events are ignored once filter selection is off or the border is gone, which also
            // ends the delayed re-check chain.
            if (!fIsFiltering || fBorder.isDisposed()) {
                return;
            }
            Display display = fBorder.getDisplay();
            Rectangle bounds = display.map(fBorder, null, fBorder.getBounds());
            Point cursor = display.getCursorLocation();

            // While the cursor stays inside the border the viewer stays unfiltered, and a re-check
            // every 250 ms notices when it leaves even with no further mouse events.
            boolean activate = bounds.contains(cursor);
            if (activate) {
                updateViewerControl(false);
                // check the cursor position again after a short delay
                UIJob delay = new UIJob("") { //$NON-NLS-1$
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        // The re-check passes a null event, which is fine because the event is
                        // never read.
                        handleEvent(null);
                        return Status.OK_STATUS;
                    }
                };
                // Marking the job as a system job keeps the recurring re-check out of the progress
                // views.
                delay.setSystem(true);
                delay.schedule(FILTER_SELECTION_DELAY);
            } else {
                updateViewerControl(true);
            }
        }
    }
    
    public Object[] getSelectedItems() {
        return fSelectedItems.toArray();
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        if (fViewer != null && !fViewer.getControl().isDisposed()) {
            fViewer.getControl().setEnabled(enabled);
        }
        if (fSearchInput != null && !fSearchInput.isDisposed()) {
            fSearchInput.setEnabled(enabled);
        }
    }

    protected boolean isSearchable() {
        boolean isSearchable = false;
        // The control is searchable only if at least one filter is a SearchableViewerFilter; with
        // none, no search field is created.
        if (fFilters == null || fFilters.length <= 0) {
            return isSearchable;
        }
        
        for (ViewerFilter filter : fFilters) {
            if (filter instanceof SearchableViewerFilter) {
                isSearchable = true;
                break;
            }
        }
        return isSearchable;
    }
}
