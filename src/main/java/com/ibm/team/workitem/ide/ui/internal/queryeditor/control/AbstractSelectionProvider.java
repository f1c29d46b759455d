package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Base implementation for <code>ISelectionProvider</code> implementations.
 * <code>fSelection</code> is initialized to the empty selection.
 * <p><em>Clients may <strong>not</strong> overwrite any of the provided methods.</em></p>
 */
public abstract class AbstractSelectionProvider implements ISelectionProvider {

	List<ISelectionChangedListener> fListener = new ArrayList<ISelectionChangedListener>();
	ISelection fSelection = StructuredSelection.EMPTY;

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		fListener.add(listener);
	}

	/**
	 * <p>Returns the current selection. Initially, this is equivalent to <code>StructuredSelection.EMPTY</code>.</p>
	 *
	 * @return the current selection or <code>StructuredSelection.EMPTY</code>.
	 */
	public ISelection getSelection() {
		return fSelection;
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		fListener.remove(listener);
	}

	/**
	 * Stores the given selection as the current one and notifies all listeners.
	 * This method does not ensure the condition <code>selection.equals( getSelection() )</code>.
	 */
	protected void notifySelectionChanged(ISelection selection) {
		// The selection is stored before any listener runs, so listeners calling getSelection see
		// the new value.
		fSelection = selection;
		final SelectionChangedEvent e = new SelectionChangedEvent(this, selection);
		// Listeners are iterated over a copy, so one may add or remove listeners during
		// notification without disturbing the loop.
		Object[] listenersArray = fListener.toArray();
		for (int i = 0; i < listenersArray.length; i++) {
			final ISelectionChangedListener l = (ISelectionChangedListener) listenersArray[i];
			// Each listener runs in a SafeRunnable, so an exception in one is handled there and
			// the remaining listeners are still notified.
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					l.selectionChanged(e);
				}
			});
		}
	}
}
