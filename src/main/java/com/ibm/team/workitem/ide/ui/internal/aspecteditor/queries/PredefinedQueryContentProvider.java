/*
 * Supplies a JFace viewer with the queries held by a PredefinedQueryManager and keeps that viewer
 * in step by listening to the manager. inputChanged moves the listener registration from the old
 * input to the new one and records the viewer and manager. Manager callbacks then either relabel
 * one query or refresh the whole viewer, and dispose unregisters the listener.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.queries;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides the elements to be shown in the predefined queries section's table viewer.
 */
public class PredefinedQueryContentProvider implements IStructuredContentProvider, PredefinedQueryManager.IChangeListener {

    private PredefinedQueryManager fManager;
    private StructuredViewer fViewer;
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object inputElement) {
        // The input must be a PredefinedQueryManager, or the cast fails; the array is taken from
        // getQueries at call time.
        PredefinedQueryManager manager = (PredefinedQueryManager) inputElement;
        return manager.getQueries().toArray();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
    	
        // fManager is null before the first inputChanged or after the input was cleared, so there
        // is nothing to unregister.
        if (fManager != null) {
            fManager.removeListener(this);
		}
        
	}

	/*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
        // Unregistering from the old manager first stops it from pushing changes into this viewer
        // after the input is replaced.
        if (oldInput != null) {
        	((PredefinedQueryManager) oldInput).removeListener(this);
        }
        fViewer = (StructuredViewer) viewer;
        fManager = (PredefinedQueryManager) newInput;
        if (fManager != null) {
            fManager.addListener(this);
        }
    }

    public void dirtyStateChanged(boolean dirty) {
		// nothing required
	}

    /**
     * Only the named properties are passed, so the viewer can skip relabeling when the label
     * provider reports them as non-label properties, such as "desc".
     */
    public void queryChanged(PredefinedQuery query, String[] properties) {
		
        if (fViewer != null) {
        	fViewer.update(query, properties);
        }
        
	}

    /**
     * A full refresh calls getElements again, which picks up queries that were added or removed.
     */
    public void queryStructureChanged() {
    	
        if (fViewer != null) {
        	fViewer.refresh();
        }
    }	
    
}
