// Stand-in for the list of the team platform's item selection dialogs: a filterable table of items that a selection dialog shows.
package team.platform.stubs.internal.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/** A text field that filters the labels, above a table of the items. */
public final class ItemList {

	private final TableViewer fViewer;

	/**
	 * Shows the items in the parent; a double click runs onOpen (e.g. the dialog's OK), when not
	 * null.
	 */
	public ItemList(Composite parent, List<?> items, final ILabelProvider labels, boolean multi, List<ViewerFilter> filters, final Runnable onOpen) {
		final Text filter = new Text(parent, SWT.BORDER | SWT.SEARCH);
		filter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fViewer = new TableViewer(parent, SWT.BORDER | SWT.V_SCROLL | (multi ? SWT.MULTI : SWT.SINGLE));
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 250;
		data.widthHint = 350;
		fViewer.getTable().setLayoutData(data);
		fViewer.setContentProvider(ArrayContentProvider.getInstance());
		fViewer.setLabelProvider(labels);
		List<ViewerFilter> all = new ArrayList<ViewerFilter>(filters);
		all.add(new ViewerFilter() {
			@Override
			public boolean select(org.eclipse.jface.viewers.Viewer viewer, Object parentElement, Object element) {
				String text = labels.getText(element);
				return text != null && text.toLowerCase().contains(filter.getText().toLowerCase());
			}
		});
		fViewer.setFilters(all.toArray(new ViewerFilter[all.size()]));
		fViewer.setInput(items);
		filter.addModifyListener(e -> fViewer.refresh());
		if (onOpen != null)
			fViewer.addDoubleClickListener(e -> onOpen.run());
	}

	public void select(List<?> elements) {
		fViewer.setSelection(new StructuredSelection(elements), true);
	}

	/** The selected items, in table order. */
	public Object[] getSelection() {
		return ((IStructuredSelection) fViewer.getSelection()).toArray();
	}
}
