// Stand-in for the team platform's selection provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.viewerutilities;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/** Holds a selection and tells its listeners when it changes. */
public class SelectionProvider implements ISelectionProvider {

    private final ListenerList<ISelectionChangedListener> fListeners = new ListenerList<>();
    private ISelection fSelection = StructuredSelection.EMPTY;

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        fListeners.remove(listener);
    }

    @Override
    public ISelection getSelection() {
        return fSelection;
    }

    @Override
    public void setSelection(ISelection selection) {
        fSelection = selection == null ? StructuredSelection.EMPTY : selection;
        SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
        for (ISelectionChangedListener listener : fListeners) {
            listener.selectionChanged(event);
        }
    }
}
