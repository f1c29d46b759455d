package com.ibm.team.workitem.ide.ui.internal.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * A combo over a value set of objects, labelled by a label provider (its image of the value is
 * shown beside the combo), with a status decoration.
 * The value is an element of the value set, or null, which shows as the null value. Choosing
 * MORE_ENTRY opens openMoreDialog; its result becomes the value, or the old value stays.
 */
public class DecoratedCombo extends DecoratedControl implements ISelectionProvider {

	/** The entry that opens the dialog to choose a value outside the value set. */
	public static final String MORE_ENTRY = Messages2.DecoratedCombo_MORE;
	/** The entry shown while the value set is being retrieved. */
	public static final String RETRIEVE_ENTRY = Messages2.DecoratedCombo_RETRIEVING;

	/**
	 * fCombo and fImage are assigned in createControl, which runs from the superclass constructor.
	 * An initializer on them would run afterwards and overwrite them with null.
	 */
	private Combo fCombo;
	private Label fImage;
	private Object[] fValueSet = new Object[0];
	/** The elements shown, in the order of the combo's items. */
	private final List<Object> fItems = new ArrayList<Object>();
	private Object fValue;
	private Object fNullValue;
	private ILabelProvider fLabelProvider;
	private IElementComparer fComparer;
	private Comparator<Object> fSorter;
	private final ListenerList<ISelectionChangedListener> fListeners = new ListenerList<ISelectionChangedListener>();

	public DecoratedCombo(Composite parent, int style) {
		this(parent, style, 0);
	}

	public DecoratedCombo(Composite parent, int style, int options) {
		super(parent, style, options);
		// Added here because fCombo exists only once the superclass constructor has called
		// createControl.
		fCombo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				handleSelection();
			}
		});
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		container.setLayout(layout);
		fImage = new Label(container, SWT.NONE);
		GridData imageData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		// Excluded and hidden until updateImage finds an image, so the combo takes the whole
		// width.
		imageData.exclude = true;
		fImage.setLayoutData(imageData);
		fImage.setVisible(false);
		fCombo = new Combo(container, style);
		fCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return container;
	}

	@Override
	protected Control getDecoratedControl() {
		return fCombo;
	}

	public Combo getCombo() {
		return fCombo;
	}

	/** The label beside the combo that shows the image of the value. */
	public Label getImageControl() {
		return fImage;
	}

	public void setLabelProvider(ILabelProvider labelProvider) {
		fLabelProvider = labelProvider;
		refresh();
	}

	public void setElementComparer(IElementComparer comparer) {
		fComparer = comparer;
	}

	/** Sorts the value set when it is set; MORE_ENTRY always stays last. */
	public void setSorter(Comparator<Object> sorter) {
		fSorter = sorter;
	}

	/** The value that stands for null, e.g. the unassigned item; null is shown as this value. */
	public void setNullValue(Object nullValue) {
		fNullValue = nullValue;
		refresh();
	}

	public Object getNullValue() {
		return fNullValue;
	}

	/** Whether the value set is still being retrieved (it is the retrieving entry). */
	public boolean isStillRetrieving() {
		// Compares by identity with the entry that AbstractComboUpdaterJob.scheduleJob sets.
		return fValueSet.length == 1 && fValueSet[0] == RETRIEVE_ENTRY;
	}

	public Object[] getValueSet() {
		return fValueSet;
	}

	public void setValueSet(Object[] valueSet) {
		// Cloned so that sorting never reorders the caller's array.
		Object[] values = valueSet == null ? new Object[0] : valueSet.clone();
		if (fSorter != null) {
			// MORE_ENTRY is matched by identity and kept out of the sort only when it is already
			// last: [b, a, MORE_ENTRY] sorts to [a, b, MORE_ENTRY].
			boolean more = values.length > 0 && values[values.length - 1] == MORE_ENTRY;
			Arrays.sort(values, 0, more ? values.length - 1 : values.length, fSorter);
		}
		fValueSet = values;
		refresh();
	}

	public Object getValue() {
		return fValue;
	}

	/** Shows the value; a changed value is reported to the selection listeners. */
	public void setValue(Object value) {
		// Compared by equals, not by the element comparer. Setting an equal value refreshes
		// without an event.
		boolean changed = value == null ? fValue != null : !value.equals(fValue);
		fValue = value;
		refresh();
		if (changed)
			fireSelectionChanged();
	}

	@Override
	protected boolean isSet() {
		// The null value counts as not set, just like null.
		return fValue != null && !equal(fValue, fNullValue);
	}

	@Override
	public ISelection getSelection() {
		return fValue == null ? StructuredSelection.EMPTY : new StructuredSelection(fValue);
	}

	@Override
	public void setSelection(ISelection selection) {
		setValue(selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null);
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		fListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		fListeners.remove(listener);
	}

	/**
	 * Opens the dialog behind MORE_ENTRY.
	 * @return the chosen value, or null when nothing was chosen
	 */
	protected Object openMoreDialog() {
		// With no dialog, choosing MORE_ENTRY keeps the old value.
		return null;
	}

	protected String getLabel(Object element) {
		if (fLabelProvider != null) {
			String text = fLabelProvider.getText(element);
			return text == null ? "" : text; //$NON-NLS-1$
		}
		return element == null ? "" : element.toString(); //$NON-NLS-1$
	}

	/** Whether two elements are the same value, by the element comparer when there is one. */
	protected boolean equal(Object a, Object b) {
		// Null equals only null, and the comparer never sees null.
		if (a == null || b == null) {
			return a == b;
		}
		return fComparer != null ? fComparer.equals(a, b) : a.equals(b);
	}

	private int indexOf(Object element) {
		for (int i = 0; i < fItems.size(); i++) {
			if (equal(fItems.get(i), element)) {
				return i;
			}
		}
		return -1;
	}

	/** Fills the combo with the value set; a value that is not in it is shown first. */
	protected void refresh() {
		if (fCombo == null || fCombo.isDisposed()) {
			return;
		}
		fItems.clear();
		fItems.addAll(Arrays.asList(fValueSet));
		Object shown = fValue == null ? fNullValue : fValue;
		// For example, with value set [A, B] and value C, the items are [C, A, B].
		if (shown != null && indexOf(shown) == -1) {
			fItems.add(0, shown);
		}
		String[] labels = new String[fItems.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = getLabel(fItems.get(i));
		}
		// the same items are kept: GTK takes the keyboard focus from a combo whose items are set, and
		// the keys (Ctrl+S) after a choice made with them would then reach no part
		if (!Arrays.equals(fCombo.getItems(), labels)) {
			fCombo.setItems(labels);
		}
		updateImage(shown);
		// After the prepend above, -1 is possible only when both the value and the null value are
		// null.
		int index = indexOf(shown);
		if (index != -1) {
			fCombo.select(index);
		} else if ((fCombo.getStyle() & SWT.READ_ONLY) == 0) {
			// An editable combo would otherwise keep showing the last text.
			fCombo.setText(""); //$NON-NLS-1$
		} else {
			fCombo.deselectAll();
		}
	}

	/** Shows the image of the value beside the combo, when the label provider gives one. */
	private void updateImage(Object value) {
		Image image = fLabelProvider != null && value != null ? fLabelProvider.getImage(value) : null;
		fImage.setImage(image);
		fImage.setVisible(image != null);
		((GridData) fImage.getLayoutData()).exclude = image == null;
		// Lays the container out again so the combo resizes when the image comes or goes.
		fImage.getParent().layout(true);
	}

	private void handleSelection() {
		int index = fCombo.getSelectionIndex();
		// An index of -1 means nothing is selected.
		if (index < 0 || index >= fItems.size()) {
			return;
		}
		Object element = fItems.get(index);
		if (element == RETRIEVE_ENTRY) {
			// The retrieving entry is not a value, so the combo goes back to showing the current
			// value.
			refresh();
			return;
		}
		if (element == MORE_ENTRY) {
			element = openMoreDialog();
			if (element == null) {
				// The combo still shows MORE_ENTRY, so the refresh selects the old value again.
				refresh();
				return;
			}
		}
		if (equal(element, fNullValue)) {
			// A choice equal to the null value is stored as the null value itself, so isSet is
			// false for it.
			element = fNullValue;
		}
		if (equal(element, fValue)) {
			refresh();
			return;
		}
		// Set directly rather than through setValue, so the change was checked with the element
		// comparer above.
		fValue = element;
		refresh();
		fireSelectionChanged();
	}

	protected void fireSelectionChanged() {
		SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
		// ListenerList iterates over a snapshot, so a listener may remove itself during the
		// notification.
		for (ISelectionChangedListener listener : fListeners) {
			listener.selectionChanged(event);
		}
	}
}
