/*
 * Merges the selections of several selection providers into one. It registers itself as a listener
 * on each provider it is given. Whenever any of them reports a change, that selection becomes its
 * own and is passed on through the inherited provider, so the provider that changed most recently
 * wins.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.util;

import com.ibm.team.jface.viewerutilities.SelectionProvider;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class CompositeSelectionProvider extends SelectionProvider implements ISelectionChangedListener {

	private ArrayList<ISelectionProvider> fProviders; 

	public CompositeSelectionProvider() {
		fProviders = new ArrayList<ISelectionProvider>();
	}

	public void add(ISelectionProvider provider) {
		fProviders.add(provider);
		// The provider stays in the list until remove or removeAll, which undo this registration.
		provider.addSelectionChangedListener(this);
	}

	public void remove(ISelectionProvider provider) {
		provider.removeSelectionChangedListener(this);
		fProviders.remove(provider);
	}

	public void removeAll() {
		// Listeners are taken off before the list is cleared, so no provider keeps calling back
		// after removeAll.
		for(ISelectionProvider provider : fProviders) {
			provider.removeSelectionChangedListener(this);
		}
		fProviders.clear();
	}

	public void selectionChanged(SelectionChangedEvent event) {
		setSelection(event.getSelection());
	}

}
