// Stand-in for the team platform's converting selection provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.util;

import java.util.HashMap;
import java.util.Map;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public abstract class ConvertingSelectionProvider implements org.eclipse.jface.viewers.ISelectionProvider {

    // Stand-in: a selection provider over another one whose elements it converts both ways.
    private final ISelectionProvider fDelegate;
    private final Map<ISelectionChangedListener, ISelectionChangedListener> fListeners = new HashMap<ISelectionChangedListener, ISelectionChangedListener>();

    public ConvertingSelectionProvider(ISelectionProvider delegate) {
        fDelegate = delegate;
    }

    /** The selection of the delegate converted to the elements of this provider. */
    protected abstract ISelection convertFrom(ISelection delegateSelection);

    /** A selection of this provider's elements converted to the delegate's elements; by default unchanged. */
    public ISelection convertTo(ISelection selection) {
        return selection;
    }

    public ISelection getSelection() {
        return convertFrom(fDelegate.getSelection());
    }

    public void setSelection(ISelection selection) {
        fDelegate.setSelection(convertTo(selection));
    }

    public synchronized void addSelectionChangedListener(final ISelectionChangedListener listener) {
        ISelectionChangedListener converting = new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                listener.selectionChanged(new SelectionChangedEvent(ConvertingSelectionProvider.this, convertFrom(event.getSelection())));
            }
        };
        fListeners.put(listener, converting);
        fDelegate.addSelectionChangedListener(converting);
    }

    public synchronized void removeSelectionChangedListener(ISelectionChangedListener listener) {
        ISelectionChangedListener converting = fListeners.remove(listener);
        if (converting != null)
            fDelegate.removeSelectionChangedListener(converting);
    }
}
