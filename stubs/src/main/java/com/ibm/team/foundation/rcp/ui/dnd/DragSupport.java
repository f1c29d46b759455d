// Stand-in for the team platform's drag support (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.ui.dnd;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;

public abstract class DragSupport {

	/* Lets the selection that getSelection gives be dragged from a control (as the workbench's local selection). */
	protected DragSupport(Control control) {
		DragSource source = new DragSource(control, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
		source.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
		source.addDragListener(new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				ISelection selection = getSelection();
				event.doit = validateSelection(selection);
				if (event.doit) {
					LocalSelectionTransfer.getTransfer().setSelection(selection);
					LocalSelectionTransfer.getTransfer().setSelectionSetTime(event.time & 0xFFFFFFFFL);
				}
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				event.data = LocalSelectionTransfer.getTransfer().getSelection();
			}

			@Override
			public void dragFinished(DragSourceEvent event) {
				LocalSelectionTransfer.getTransfer().setSelection(null);
			}
		});
	}

	/** What is dragged. */
	public abstract ISelection getSelection();

	/** True when the selection may be dragged: a structured selection that is not empty. */
	protected boolean validateSelection(ISelection selection) {
		return selection instanceof IStructuredSelection && !selection.isEmpty();
	}
}
