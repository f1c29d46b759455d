/*
 * Wraps a JFace table viewer in a composite without margins; the composite is laid out as a
 * bordered list and the table carries the status decoration. The value set is the viewer's input
 * through an array content provider, and the value is the viewer's selection. Every viewer
 * selection change is forwarded to this object's own listeners, with a selection rebuilt from
 * getValue. Subclasses may swap the viewer in createViewer and redefine getValue and setValues,
 * which setValueSet, isSet and the events then follow.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.ui.editor.ITeamFormData;
import java.util.Collection;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

/**
 * A list over a value set with a status decoration; its value is the selected elements. The
 * list lies in a composite, which is the control to lay out.
 */
public class DecoratedList extends DecoratedControl implements ISelectionProvider {

	/**
	 * Assigned in createControl, which the super constructor calls before this constructor's body,
	 * so the body can use it.
	 */
	private TableViewer fViewer;
	/**
	 * The same array is the viewer's input; setValueSet replaces both together.
	 */
	private Object[] fValueSet = new Object[0];
	/** Images of the label provider are made through this manager by the caller. */
	protected final ResourceManager fResourceManager;
	private final ListenerList<ISelectionChangedListener> fListeners = new ListenerList<ISelectionChangedListener>();

	public DecoratedList(Composite parent, int style, int options, ResourceManager resourceManager) {
		super(parent, style, options);
		fResourceManager = resourceManager;
		// The array content provider shows each entry of the input array as one row.
		fViewer.setContentProvider(ArrayContentProvider.getInstance());
		fViewer.setInput(fValueSet);
		fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The event is sent again with this object, not the viewer, as its source.
				fireSelectionChanged();
			}
		});
	}

	@Override
	protected ITeamFormData createTeamFormData(int style) {
		return ITeamFormData.BORDERED_LIST;
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		// Runs inside the super constructor, before fResourceManager is assigned, so an override
		// cannot use that field here.
		fViewer = createViewer(container, style);
		fViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return container;
	}

	protected TableViewer createViewer(Composite parent, int style) {
		return new TableViewer(parent, style);
	}

	protected TableViewer getViewer() {
		return fViewer;
	}

	@Override
	public Table getDecoratedControl() {
		// The decoration attaches to the table itself, not to the surrounding composite.
		return fViewer.getTable();
	}

	public void setLabelProvider(ILabelProvider labelProvider) {
		fViewer.setLabelProvider(labelProvider);
	}

	public Object[] getValueSet() {
		return fValueSet;
	}

	/** Shows the value set, keeping those selected values that are still in it. */
	public void setValueSet(Object[] valueSet) {
		// The old value is read before the input changes so it can be reapplied; elements missing
		// from the new set are ignored. Example: set {A,B,C} with B selected, then new set {B,D}
		// keeps B selected, while {D} leaves nothing selected.
		Object[] value = getValue();
		// null becomes an empty array, so getValueSet never returns null.
		fValueSet = valueSet == null ? new Object[0] : valueSet;
		fViewer.setInput(fValueSet);
		setValues(value);
	}

	public Object[] getValue() {
		// An empty array when nothing is selected, never null.
		return ((IStructuredSelection) fViewer.getSelection()).toArray();
	}

	/** Selects the value: the elements of a collection or array, or the single element. */
	public void setValue(Object value) {
		// Collections and arrays are spread into elements: a list [A,B] selects A and B, a single
		// A becomes {A}, and null clears the selection.
		if (value instanceof Collection) {
			setValues(((Collection<?>) value).toArray());
		} else if (value instanceof Object[]) {
			setValues((Object[]) value);
		} else {
			setValues(value == null ? new Object[0] : new Object[] { value });
		}
	}

	public void setValues(Object[] values) {
		// null clears the selection.
		fViewer.setSelection(new StructuredSelection(values == null ? new Object[0] : values));
	}

	@Override
	protected boolean isSet() {
		// Follows getValue, so in a subclass that redefines it this tests the subclass's value.
		return getValue().length > 0;
	}

	@Override
	public ISelection getSelection() {
		return new StructuredSelection(getValue());
	}

	@Override
	public void setSelection(ISelection selection) {
		// A selection that is not structured clears the value.
		setValues(selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).toArray() : null);
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		fListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		fListeners.remove(listener);
	}

	protected void fireSelectionChanged() {
		// One event is built and shared by every listener; the ListenerList iterates over a
		// snapshot, so a listener may remove itself while being notified.
		SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
		for (ISelectionChangedListener listener : fListeners) {
			listener.selectionChanged(event);
		}
	}
}
