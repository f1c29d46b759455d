// Stand-in for the team platform's viewer drag support (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.ui.dnd;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;

public class ViewerDragSupport {

	/* Lets the viewer's selection be dragged (as the workbench's local selection). */
	private StructuredViewer fViewer;

	public ViewerDragSupport(StructuredViewer viewer) {
		this(viewer, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
	}

	public ViewerDragSupport(StructuredViewer viewer, int operations) {
		fViewer = viewer;
		viewer.addDragSupport(operations, new Transfer[] { LocalSelectionTransfer.getTransfer() }, new DragSourceListener() {
			public void dragStart(DragSourceEvent event) {
				event.doit = validateSelection(fViewer.getSelection());
				if (event.doit) {
					LocalSelectionTransfer.getTransfer().setSelection(fViewer.getSelection());
					LocalSelectionTransfer.getTransfer().setSelectionSetTime(event.time & 0xFFFFFFFFL);
				}
			}

			public void dragSetData(DragSourceEvent event) {
				event.data = LocalSelectionTransfer.getTransfer().getSelection();
			}

			public void dragFinished(DragSourceEvent event) {
				ViewerDragSupport.this.dragFinished(event);
				LocalSelectionTransfer.getTransfer().setSelection(null);
			}
		});
	}

	/** Told when a drag ends (event.detail says how it was dropped). */
	protected void dragFinished(DragSourceEvent event) {
	}

	/** True when the selection may be dragged: a non-empty structured selection. */
	protected boolean validateSelection(org.eclipse.jface.viewers.ISelection selection) {
		return selection instanceof org.eclipse.jface.viewers.IStructuredSelection && !selection.isEmpty();
	}
}
