/*
 * Shows a list-valued work item attribute whose entries are repository items in a table. The table
 * sorts work items by id, opens selected entries as hyperlinks in background jobs, and accepts
 * dragged item handles or item references. Adding by drop, adding through the picker, and removing
 * all change the attribute's list on fWorkingCopy's work item in place, between a begin and end
 * compound change pair. None of those edits touch the viewer directly; updateAttributeChange
 * applies an event's list change details to the table. Most actions do nothing when fWorkingCopy
 * is null.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.dnd.ViewerDragSupport;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ListChangeDetails;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerContext;
import com.ibm.team.workitem.ide.ui.internal.editor.links.LinkHelper;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPickerContext;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;

/**
 *	An attribute part for an item list (i.e. contain an item of an attribute of item type).
 */
public class ItemListPart extends GenericListAttributePart {
	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.presentations.GenericListAttributePart#getViewSorter()
	 */
	protected ViewerSorter getViewSorter() {
		
		// Compares two work items by numeric id; any other pair, including a work item against a
		// non-work item, uses the comparison inherited from ViewerSorter.
		return new ViewerSorter() {

			/* (non-Javadoc)
			 * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
			 */
			public int compare(Viewer viewer, Object e1, Object e2) {
				if (e1 instanceof IWorkItem && e2 instanceof IWorkItem) {
					// Work items are sorted by id instead of by label
					IWorkItem w1 = (IWorkItem) e1;
					IWorkItem w2 = (IWorkItem) e2;
					// The sign of the id difference decides the order: ids 12 and 40 give -28, so
					// item 12 sorts first.
					return w1.getId() - w2.getId();
				}
				return super.compare(viewer, e1, e2);
			}
		};
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.presentations.GenericListAttributePart#setupOpenLister(org.eclipse.jface.viewers.TableViewer)
	 */
	protected void setupOpenLister(TableViewer viewer) {
		viewer.addOpenListener(new IOpenListener() {

			/* (non-Javadoc)
			 * @see org.eclipse.jface.viewers.IOpenListener#open(org.eclipse.jface.viewers.OpenEvent)
			 */
			public void open(final OpenEvent event) {
				// Open needs to be off the UI thread and this might take a while
				// so create a job
				Job job = new FoundationJob(Messages.ItemListPart_Open) {
					// Converts each selected element into a URIReference and skips elements that
					// yield none, then opens all collected URIs in one call.
					protected IStatus runProtected(IProgressMonitor monitor) {
						ISelection selection = event.getSelection();
						if (selection instanceof IStructuredSelection) {
							IStructuredSelection extended = (IStructuredSelection) selection;
							Collection<?> items = extended.toList();
							List<URI> uris = new ArrayList<URI>();
							for (Object item : items) {
								URIReference reference = Hyperlinks.create(item, monitor);
								if (reference == null)
									continue; // Nothing to do
								uris.add(reference.getURI());
							}
							// No context provider is passed on this path, unlike the tooltip open
							// path, which builds one from the working copy when it exists.
							return Hyperlinks.open(uris, null, monitor);
						}
						// A selection that is not structured opens nothing and still reports
						// success.
						return Status.OK_STATUS;
					}
				};
				// Marking the job as a system job keeps this double-click open out of the progress
				// UI; the tooltip path instead marks its job as a user job.
				job.setSystem(true);
				job.schedule();
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.presentations.GenericListAttributePart#setupToolTipSupport(org.eclipse.jface.viewers.TableViewer)
	 */
	protected void setupToolTipSupport(final TableViewer viewer) {
		new TooltipSupport(viewer.getTable(), true, true) {
			// Runs when the tooltip asks to open its element, turning the element into a link and
			// opening it in a job rather than on the UI thread.
			protected void openRequested(final Object element) {
				Job job = new FoundationJob(Messages.ItemListPart_OPENING_LINK) {
					protected IStatus runProtected(IProgressMonitor monitor) {
						// A missing element, or one that cannot be turned into a link, cancels the
						// job instead of failing it.
						if (element == null)
							return Status.CANCEL_STATUS;
						URIReference reference = Hyperlinks.create(element, monitor);
						if (reference == null)
							return Status.CANCEL_STATUS;
						// When a working copy exists, its work item provides the context for
						// opening the link; otherwise the link opens without a context.
						Hyperlinks.open(reference.getURI(), fWorkingCopy != null ? Util.getWorkItemContextProvider(fWorkingCopy
								.getWorkItem()) : null, monitor);
						return Status.OK_STATUS;
					}
				};
				job.setUser(true);
				job.schedule();
			}
		};
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.presentations.GenericListAttributePart#setupDragAndDropSupport(org.eclipse.jface.viewers.TableViewer)
	 */
	protected void setupDragAndDropSupport(final TableViewer viewer) {
		// The table both accepts dropped items and lets its own entries be dragged out.
		addDropTarget(viewer);
		addDragSource(viewer);
	}

	/**
	 * Add a source for a drag-and-drop operation.
	 */
	protected void addDragSource(TableViewer viewer) {
		// Dragging out of the list offers only a link operation.
		new ViewerDragSupport(viewer, DND.DROP_LINK);
	}

	/**
	 * Add a drop target for drag-and-drop operation so that items can be dropped into the list.
	 * 
	 */
	protected void addDropTarget(TableViewer viewer) {
		// Only LocalSelectionTransfer is registered, so dropped data is read from that transfer's
		// held selection rather than from the event's data.
		DropTarget target = new DropTarget(viewer.getTable(), DND.DROP_COPY | DND.DROP_LINK);
		target.setTransfer(new Transfer[] {LocalSelectionTransfer.getTransfer()});
		target.addDropListener(new ItemDropListener());
	}

	/**
	 * validateDrop runs on drag enter, on operation change and on drop accept, and sets
	 * event.detail each time; drop then reads the selection again from the transfer.
	 */
	private class ItemDropListener extends DropTargetAdapter {

		/* (non-Javadoc)
		 * @see org.eclipse.swt.dnd.DropTargetAdapter#dragEnter(org.eclipse.swt.dnd.DropTargetEvent)
		 */
		public void dragEnter(DropTargetEvent event) {
			validateDrop(event);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.swt.dnd.DropTargetAdapter#dragOperationChanged(org.eclipse.swt.dnd.DropTargetEvent)
		 */
		public void dragOperationChanged(DropTargetEvent event) {
			validateDrop(event);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.swt.dnd.DropTargetAdapter#dropAccept(org.eclipse.swt.dnd.DropTargetEvent)
		 */
		public void dropAccept(DropTargetEvent event) {
			validateDrop(event);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.swt.dnd.DropTargetAdapter#drop(org.eclipse.swt.dnd.DropTargetEvent)
		 */
		public void drop(DropTargetEvent event) {
			ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
			// Without a working copy, or without a structured selection, the drop is ignored.
			if (fWorkingCopy != null && selection instanceof IStructuredSelection) {
				IStructuredSelection sel = (IStructuredSelection) selection;
				List<IItemHandle> itemList = new ArrayList<IItemHandle>();
				if (sel != null) {
					for (Object e : sel.toList()) {
						// Make sure we deal with an item of the right item type
						e = LinkHelper.convertURIReferenceToItemHandle(e,
								fWorkingCopy.getTeamRepository());
						// After conversion, item handles are taken as they are, and item
						// references are unwrapped to the item they point to; any other element is
						// dropped silently.
						if (e instanceof IItemHandle) {
							itemList.add((IItemHandle) e);
						}
						else if (e instanceof IReference && ((IReference) e).isItemReference()) {
							itemList.add((IItemHandle) ((IItemReference) e).getReferencedItem());
						}
					}
				}
				IWorkItemClient workItemClient = (IWorkItemClient) fWorkingCopy
						.getTeamRepository().getClientLibrary(IWorkItemClient.class);
				try {
					// The begin call comes before the list is fetched and changed, and the end
					// call sits in finally, so the pair always matches even if an add throws.
					workItemClient.getWorkItemWorkingCopyManager().beginCompoundWorkItemChange(
							fWorkingCopy.getWorkItem());
					// The list returned for the attribute is changed in place. Only handles of the
					// contained item type are added, so items of other types are skipped here as
					// well as during validation.
					List<IItemHandle> areas = (List<IItemHandle>) fWorkingCopy.getWorkItem()
							.getValue(getAttribute());
					for (IItemHandle handle : itemList) {
						if (handle.getItemType().equals(getContainedItemType())) {
							areas.add(handle);
						}
					}
				} finally {
					workItemClient.getWorkItemWorkingCopyManager().endCompoundWorkItemChange(
							fWorkingCopy.getWorkItem());
				}
			}
		}

		/**
		 * Validates the drop by checking to make sure the types of the items can be associated with 
		 * the owning attribute.
		 * 
		 * @param event
		 */
		private void validateDrop(DropTargetEvent event) {
			// Starting from DROP_NONE means every early return rejects the drop.
			event.detail = DND.DROP_NONE;
			if (!LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType)) {
				return;
			}
			ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				// One element that cannot be assigned rejects the whole selection. An empty
				// selection passes this loop and gets an operation.
				for (Object e : structuredSelection.toList()) {
					if (!isAssigneableItemType(e)) {
						event.detail = DND.DROP_NONE;
						return;
					}
				}
				// Link is preferred over copy: operations COPY|LINK give LINK, COPY alone gives
				// COPY, and neither leaves NONE.
				if ((event.operations & DND.DROP_LINK) != 0) {
					event.detail = DND.DROP_LINK;
				} else {
					if ((event.operations & DND.DROP_COPY) != 0) {
						event.detail = DND.DROP_COPY;
					}
				}
			}
		}

		/**
		 * Checks whether the element is an item of the contained item type that lives in the
		 * repository of the working copy.
		 * 
		 * @param e the dragged element
		 * @return whether the element can be added to the attribute
		 */
		private boolean isAssigneableItemType(Object e) {
			IItemHandle handle = null;
			if (e instanceof IItemHandle)
				handle = (IItemHandle) e;
			else if (e instanceof IReference && ((IReference) e).isItemReference())
				handle = (IItemHandle) ((IItemReference) e).getReferencedItem();

			// An element is assignable only when there is a working copy and the element resolves
			// to a handle of the contained item type whose origin equals the working copy's
			// repository.
			return (fWorkingCopy != null && handle != null) && 
			      (handle.getItemType().equals(getContainedItemType()) && 
			       handle.getOrigin().equals(fWorkingCopy.getTeamRepository()));
		}
	}

	@Override
	protected boolean hasAddButton() {
		// The list always offers an add button.
		return true;
	}

	@Override
	protected void addItem() {
		if (fWorkingCopy == null) {
			return;
		}
		IWorkItem workItem = fWorkingCopy.getWorkItem();
		ITeamRepository teamRepository = (ITeamRepository) workItem.getOrigin();
		List<IItemHandle> filtered = new ArrayList<IItemHandle>();
		List<IItemHandle> existing = (List<IItemHandle> ) workItem.getValue(getAttribute());
		IItemType containedItemType = getContainedItemType();
		// Existing values of the contained item type are collected and passed to the picker as its
		// filtered items.
		for (Object o : existing) {
			if (o instanceof IItemHandle) {
				IItemHandle itemHandle = (IItemHandle) o;
				if (itemHandle.getItemType().equals(containedItemType)) {
					filtered.add((IItemHandle) o);
				}
			}
		}
		
		// The picker is chosen from the attribute and presentation, and choosing may ask the user
		// for an item type. A null picker means nothing is added.
		IItemPicker picker = ItemPickerUtil.getItemPicker(getShell(), getAttribute(), getPresentation());
		if (picker != null) {
			IItemPickerContext context = ItemPickerContext.builder()
									.shell(fViewer.getControl().getShell())
									.workItem(workItem)
									.attribute(getAttribute())
									.filteredItems(filtered)
									.includeArchived(true)
									.build();
			List<? extends IItemHandle> results = picker.getItemResults(context);
			// Results are added only when the picker reports an OK status. They are added as
			// returned, with no type check and no duplicate check.
			if (picker.getStatus().isOK()) {
				IWorkItemClient workItemClient = (IWorkItemClient) teamRepository
						.getClientLibrary(IWorkItemClient.class);
				try {
					workItemClient.getWorkItemWorkingCopyManager()
					.beginCompoundWorkItemChange(workItem);
					// The value is fetched again inside the compound change, and the picker
					// results are appended to that list.
					List<IItemHandle> value = (List<IItemHandle>) workItem.getValue(getAttribute());
					for (IItemHandle area : results) {
						value.add(area);
					}
				} finally {
					workItemClient.getWorkItemWorkingCopyManager()
					.endCompoundWorkItemChange(workItem);
				}
			}
		}
	}
	
	@Override
	protected void removeItem() {
		ISelection selection = fViewer.getSelection();
		// Removal needs a working copy and a non-empty structured selection from the viewer.
		if (fWorkingCopy != null && selection instanceof IStructuredSelection && !selection.isEmpty()) {
			ITeamRepository teamRepository = fWorkingCopy.getTeamRepository();
			IWorkItemClient workItemClient = (IWorkItemClient) teamRepository
					.getClientLibrary(IWorkItemClient.class);
			IWorkItem workItem = fWorkingCopy.getWorkItem();
			try {
				workItemClient.getWorkItemWorkingCopyManager()
				.beginCompoundWorkItemChange(workItem);
				// Each selected item handle is removed from the attribute's list through
				// List.remove, which drops only the first equal entry.
				for (Object element : ((IStructuredSelection) selection).toArray()) {
					if (element instanceof IItemHandle) {
						((List<IItemHandle>) workItem.getValue(getAttribute())).remove(element);
					}
				}
			} finally {
				workItemClient.getWorkItemWorkingCopyManager()
				.endCompoundWorkItemChange(workItem);
			}
		}
	}

	@Override
	protected void updateAttributeChange(WorkItemChangeEvent event) {
		// A null result means the event carries no list change for this attribute, and the table
		// is left as it is.
		ListChangeDetails<?> changes = (ListChangeDetails<?>) event.getAttributeChangeDetails(
				getAttribute().getIdentifier(), ListChangeDetails.class);
		if (changes != null) {
			// Removals are applied before additions: if an event removed A and added B, the viewer
			// drops A and then shows B.
			for (Object item : changes.getRemoved()) {
				fViewer.remove(item);
			}
			for (Object item : changes.getAdded()) {
				fViewer.add(item);
			}
		}
	}
}
