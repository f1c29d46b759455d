/*
 * Shows elements in a checkable table, where the checked rows are the control's selection. The
 * inherited fSelectedItems set holds that selection: it is updated by the check listener when the
 * user checks a row, and rebuilt by setSelectedElements when code sets the selection. The base
 * class calls setFiltered on focus and mouse movement, and the filter used there narrows the table
 * to the selected elements.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.Iterator;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * 
 * A control displaying its elements in a checkable table.
 * 
 */
public class TableViewerControl extends StructuredViewerControl {
    
    /**
     * This listener is added in createStructuredViewer, before the base class registers its own
     * check listener on the same viewer. So fSelectedItems is already updated when the base
     * listener reads getSelectedElements.
     */
    private ICheckStateListener fCheckStateListener = new ICheckStateListener() {
        public void checkStateChanged(CheckStateChangedEvent event) {
            if (event.getChecked()) {
                fSelectedItems.add(event.getElement());
            } else {
                fSelectedItems.remove(event.getElement());
            }
        }
    };
    
    private TableViewerFilter fViewerFilter;
    
    private boolean fIsFiltered;
    
    private CheckboxTableViewer fTableViewer;

    public TableViewerControl(){
        this.fViewerFilter = new TableViewerFilter();
    }
    
    @Override
    protected StructuredViewer createStructuredViewer(Composite parent) {
        // HIDE_SELECTION together with CHECK means the checkboxes, not highlighted rows, show what
        // is selected.
        Table table = getSite().getToolkit().createTable(parent, SWT.HIDE_SELECTION | SWT.CHECK);
        fTableViewer = new CheckboxTableViewer(table);
        fTableViewer.addCheckStateListener(fCheckStateListener);
        return fTableViewer;
    }

    @Override
    protected int getMinWidth() {
        // This reads the viewer's control, so it only works after createStructuredViewer;
        // createContent calls it in that order.
        return Utils.convertWidthInCharsToPixels(getViewer().getControl(), getWidthHintInChars());
    }

    @Override
    protected int getMinHeight() {
        // With the default hint of 8 lines and a row height of 18 pixels, the minimum height is
        // 144 pixels.
        return fTableViewer.getTable().getItemHeight() * getHeightHintInLines();
    }
    
    /**
     * Get the selection.
     */
    protected Object[] getSelectedElements() {
        return fSelectedItems.toArray();
    }

    /**
     * Set the selection.
     */
    protected void setSelectedElements(Object[] elements) {
        // While there is no input the call does nothing, so the requested elements are not stored.
        if (fTableViewer.getInput() != null) {
            fSelectedItems.clear();
            for (Object element: elements) {
                fSelectedItems.add(element);
            }
            
            // setCheckedElements replaces the visible checks, and fSelectedItems is reset to
            // hold the same elements.
            fTableViewer.setCheckedElements(elements);
            if (elements.length > 0) {
                fTableViewer.reveal(elements[0]);
            }
        }
        
    }
    
    protected boolean isFiltered() {
        return fIsFiltered;
    }
    
    protected void setFiltered(boolean isFiltered) {
        // Nothing happens if the state is unchanged, if the viewer has not been created yet, or if
        // it is disposed.
        if (fIsFiltered != isFiltered && fTableViewer != null && !fTableViewer.getControl().isDisposed()) {
            if (isFiltered) {
                fTableViewer.addFilter(fViewerFilter);
            } else {
                fTableViewer.removeFilter(fViewerFilter);
            }

            Object[] selectedElements = getSelectedElements();
            if (selectedElements.length > 0) {
                fTableViewer.reveal(selectedElements[0]);
            }

            // The flag is updated only after the filter change, so repeated calls never add the
            // filter twice.
            fIsFiltered = isFiltered;
        }
    }
    
    private final class TableViewerFilter extends SearchableViewerFilter {
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            // An empty selection lets everything through; otherwise only elements equal to a
            // selected one are shown, string elements only if they also match the search text.
            if (!fSelection.isEmpty()) {
                for (Iterator<?> it = ((IStructuredSelection) fSelection).iterator(); it.hasNext();) {
                    Object curSel = it.next();
                    // search with string given
                    if (fSearchString != null && !fSearchString.isEmpty() && element instanceof String) {
                        // String.matches treats the search text as a regular expression that must
                        // match the whole string; a string that fails is rejected right away.
                        if (!((String) element).matches(fSearchString))
                            return false;
                    }
                    // The && binds before the ||, so curSel.equals still runs when there is no
                    // comparer.
                    if (fElementComparer != null && fElementComparer.equals(curSel, element) || curSel.equals(element)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
    }
    
    /**
     * The covariant return type gives callers the checkbox API; the result is null until
     * createStructuredViewer has run.
     */
    @Override
    protected CheckboxTableViewer getViewer(){
        return this.fTableViewer;
    }

    protected CheckboxTableViewer getCheckBoxTableViewer() {
        return getViewer();
    }
}
