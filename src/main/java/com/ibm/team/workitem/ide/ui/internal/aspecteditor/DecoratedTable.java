/*
 * Wraps an SWT table in a decorated control and remembers the status it is given, storing null as
 * OK. The table is built in createControl, and selections go in and out as arrays of the table's
 * own TableItem objects.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedControl;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A table with a status decoration. Its selection is the selected table items.
 */
public class DecoratedTable extends DecoratedControl {

	private Table fTable;
	private IStatus fStatus = Status.OK_STATUS;

	public DecoratedTable(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		fTable = new Table(parent, style);
		return fTable;
	}

	public Table getTable() {
		return fTable;
	}

	/**
	 * The status last set, OK at first.
	 */
	public IStatus getStatus() {
		return fStatus;
	}

	@Override
	public void setStatus(IStatus status) {
		// Null is stored as OK so getStatus never returns null, but the argument is still passed
		// on unchanged.
		fStatus = status == null ? Status.OK_STATUS : status;
		super.setStatus(status);
	}

	@Override
	protected boolean isSet() {
		// The table counts as set once it has at least one row, whatever is selected.
		return fTable.getItemCount() > 0;
	}

	@Override
	public ISelection getSelection() {
		return new StructuredSelection(fTable.getSelection());
	}

	@Override
	public void setSelection(ISelection selection) {
		// Any other kind of selection is ignored and leaves the table's selection as it was.
		if (selection instanceof IStructuredSelection) {
			Object[] elements = ((IStructuredSelection) selection).toArray();
			TableItem[] items = new TableItem[elements.length];
			// The elements must be TableItem objects; arraycopy throws ArrayStoreException on any
			// other element.
			System.arraycopy(elements, 0, items, 0, elements.length);
			fTable.setSelection(items);
		}
	}
}
