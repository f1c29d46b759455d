package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Support for table viewers that allow reordering of elements.  This class manages reordering
 * the entries of a table viewer by drag and drop and by keyboard.  The reorderable list
 * must be set after construction and {@link #initializeDragAndDropSupport()} must be called
 * to install the support on the table viewer.
 */
public class TableViewerReorderingSupport {

	/** The operations allowed for drag and drop: copy, move and default. */
	private static final int OPERATIONS = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT;
	
	/** Delimiter used to separate tokens in drag and drop */
	private static final String DELIMITER = ","; //$NON-NLS-1$
	
	/** Table viewer backing the ui */
	private final TableViewer tableViewer;
	
	/** The dirty state tracker to mark as dirty when the table reorders. */
	private final IDirtyStateTracker dirtyTracker;
	
	/** The list used to store the table contents, set after construction. */
	private IReorderableList reorderableList;
	
	/**
	 * Creates the context.  {@link #initializeDragAndDropSupport()} must be called
	 * to install support for drag and drop on the <code>tableViewer</code>.
	 * 
	 * @param dirtyTracker  The dirty state tracker to mark as dirty when the table reorders, must not be
	 * <code>null</code>.
	 * @param tableViewer  The table viewer backing the ui, must not be <code>null</code>.
	 */
	public TableViewerReorderingSupport(IDirtyStateTracker dirtyTracker, TableViewer tableViewer) {
		
		this.dirtyTracker= dirtyTracker;
		this.tableViewer= tableViewer;
	}

	/**
	 * Initialize drag and drop support for the table viewer.
	 * This will also set mouse listeners on the viewer to update the cursor depending on whether
	 * an entry can be dragged.  This also adds key assist to ctrl-alt-up and ctrl-alt-down.
	 */
	public void initializeDragAndDropSupport() {

		Transfer[] transfers= new Transfer[] {TextTransfer.getInstance()};

		addDragSupport(transfers);
		addDropSupport(transfers);

		addMouseListenerSupport();
		
		addKeyListenerSupport();
	}
	
	/**
	 * Set the reorderable list used as the backing data source.
	 * 
	 * @param reorderableList  The reorderable list to set as the backing data source.
	 */
	public void setReorderableList(IReorderableList reorderableList) {
		
		this.reorderableList= reorderableList;
	}
	
	/**
	 * Add drag source support to the table viewer.  This should only be called from
	 * {@link #initializeDragAndDropSupport()}.
	 * 
	 * @param transfer  The list of transfers for drag and drop.
	 */
	private void addDragSupport(Transfer[] transfer) {
		
		tableViewer.addDragSupport(OPERATIONS, transfer, new DragSourceAdapter() {
			
			/**
			 * Handle drag start, uses the selected objects as the drag source.
			 */
			public void dragStart(DragSourceEvent event) {

				// An empty selection cancels the drag, so nothing is offered unless at least one
				// selected element is a member of the reorderable list.
				List<Object> moveElements= getSelectedEntries();
				
				if (moveElements != null && !moveElements.isEmpty()) {
					event.doit= true;
				} else {
					event.doit= false;
				}
			}
			
			/**
			 * Handle drag end, there isn't anything to do here.
			 */
			public void dragFinished(DragSourceEvent event) {
			}
			
			/**
			 * Set the data provided from the drag source event, this is the ids of the entries to move.
			 */
			public void dragSetData(DragSourceEvent event) {
				
				// Without a backing list there are no ids to send, so the drag is cancelled with
				// empty data rather than null.
				if (reorderableList == null) {
					event.doit= false;
					event.data= ""; //$NON-NLS-1$
					return;
				}
				
				List<Object> moveObjects= getSelectedEntries();
				
				StringBuilder commaDelimitedIdList= new StringBuilder();
				
				for (Object object : moveObjects) {
					
					if (commaDelimitedIdList.length() > 0) {
						commaDelimitedIdList.append(DELIMITER);
					}
					
					// Ids are joined with the delimiter and split on it again in drop, so an id
					// containing a comma would be split into two ids that match nothing.
					commaDelimitedIdList.append(reorderableList.getObjectsId(object));
				}
				
				event.data= commaDelimitedIdList.toString();
			}
		});
	}
	
	/**
	 * Add drop support to the table.  This does not move any entries in the
	 * table if it fails to find entries to move.  This should only be called from
	 * {@link #initializeDragAndDropSupport()}.
	 * 
	 * @param transfer  The list of transfers for drag and drop.
	 */
	private void addDropSupport(Transfer[] transfer) {
		
		tableViewer.addDropSupport(OPERATIONS, transfer, new DropTargetAdapter() {
			
			/**
			 * Handle drop by reordering the table.
			 */
			public void drop(DropTargetEvent event) {

				if (TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
					String commaDelimitedIdList= (String)event.data;
					// An empty payload splits into a single empty id; if no object has that id, no
					// objects are moved.
					List<String> ids= Arrays.asList(commaDelimitedIdList.split(DELIMITER));
					
					TableItem item= null;
					if (event.item instanceof TableItem) {
						item= (TableItem)event.item;
					}

					// A null item means the drop landed below the last row; moveIdsAfterItem then
					// drops after the last object.
					moveIdsAfterItem(ids, item);
				}
			}
		
			/**
			 * Handle drag over by setting the feedback.
			 */
			public void dragOver(DropTargetEvent event) {
				
				event.feedback= DND.FEEDBACK_SELECT | DND.FEEDBACK_INSERT_AFTER | DND.FEEDBACK_SCROLL;
			}
			
			/**
			 * Handle drag enter by setting the feedback and the text data type.
			 */
			public void dragEnter(DropTargetEvent event) {
				
				dragOver(event);
				
				// The last text-capable data type offered wins, because the loop keeps overwriting
				// the choice.
				for (TransferData transferData : event.dataTypes) {
					
					if (TextTransfer.getInstance().isSupportedType(transferData)) {
						event.currentDataType= transferData;
					}
				}
			}
		});
	}
	
	/**
	 * Adds a mouse move and mouse up listener to the table to update the cursor depending on
	 * whether the entry under the mouse can be dragged.
	 */
	private void addMouseListenerSupport() {
		
		tableViewer.getTable().addListener(SWT.MouseMove, new Listener() {

			/**
			 * Update the cursor when the mouse moves.
			 */
			public void handleEvent(Event event) {

				updateMouseCursor(event);
			}
		});
		
		tableViewer.getTable().addListener(SWT.MouseUp, new Listener() {

			/**
			 * Update the cursor when the mouse is released.
			 */
			public void handleEvent(Event event) {

				updateMouseCursor(event);
			}
		});
	}
	
	/**
	 * Updates the cursor for a mouse event in the table.  A hand cursor is shown over a selected
	 * element that is a list member, otherwise the arrow cursor is shown.
	 * 
	 * @param event  The initiating mouse event.
	 */
	private void updateMouseCursor(Event event) {
		
		if (reorderableList == null) {
			return;
		}
		
		Point point= new Point(event.x, event.y);
		
		Table table= (Table)event.widget;		
		// Clicks on empty space below the rows return no item, and the cursor is left as it was.
		TableItem item= table.getItem(point);
		
		if (item == null) {
			return;
		}
		
		TableItem[] selectedItems= table.getSelection();
		
		boolean itemIsSelected= false;
		for (TableItem selectedItem : selectedItems) {
			if (selectedItem.equals(item)) {
				itemIsSelected= true;
				break;
			}
		}
		
		// The hand cursor appears only over a row that is both selected and still in the list,
		// matching what dragStart will accept.
		if (itemIsSelected && reorderableList.indexOf(item.getData()) != -1) {
			table.setCursor(table.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		} else {
			table.setCursor(table.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		}
	}
	
	/**
	 * This adds a key listener for ctrl plus alt plus up or down arrow to move an element in the list.
	 */
	private void addKeyListenerSupport() {
		
		tableViewer.getTable().addListener(SWT.KeyDown, new Listener() {

			/**
			 * Check for ctrl-alt-up or ctrl-alt-down, then move the selected elements.  If the table
			 * is already at the beginning or end, then the elements are not moved past the
			 * ends of the table.
			 */
			public void handleEvent(Event event) {

				if ((event.stateMask & SWT.CTRL) != 0 && (event.stateMask & SWT.ALT) != 0) {
					if (event.keyCode == SWT.ARROW_UP) {
						moveSelectedItemsUp();
					} else if (event.keyCode == SWT.ARROW_DOWN) {
						moveSelectedItemsDown();
					}
				}
			}			
		});
	}
	
	/**
	 * Update the table selection.  This runs asynchronously to set the selection after
	 * the viewer is refreshed.
	 * 
	 * @param selectedEntries  The entries to select, must not be <code>null</code>.
	 */
	private void updateTableSelection(final List<?> selectedEntries) {
		
		// Deferred so the refresh and selection run after the current event finishes; the entries
		// passed in must still be in the viewer's input for the selection to hold.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {

				tableViewer.refresh();
				tableViewer.setSelection(new StructuredSelection(selectedEntries), true);
			}			
		});
	}
	
	/**
	 * Returns the currently selected objects, this expects that the table was set with
	 * entries that were retrieved from the {@link IReorderableList#getCurrentObjects()}.
	 */
	private List<Object> getSelectedEntries() {
		
		if (reorderableList == null) {
			return Collections.emptyList();
		}
		
		List<Object> selectedObjects= new ArrayList<Object>();
		
		if (tableViewer.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection selection= (IStructuredSelection)tableViewer.getSelection();
			
			// Selected objects that are no longer in the reorderable list are dropped, so every
			// returned object has a valid index.
			for (Object object : selection.toList()) {
				if (reorderableList.indexOf(object) != -1) {
					selectedObjects.add(object);
				}
			}
		} 

		return selectedObjects;
	}

	/**
	 * Moves the associated objects with the given ids loosely after the drop
	 * item.  A loose move in this context means that the ids' objects will not
	 * necessarily assume the exact location of the after drop item, but the
	 * object that was previously in this location.
	 */
	private void moveIdsAfterItem(List<String> ids, TableItem item) {
		
		if (reorderableList == null) {
			return;
		}
		
		List<Object> currentObjects= reorderableList.getCurrentObjects();
		
		Object dropAfterObject= null;
		if (item != null) {
			dropAfterObject= item.getData();
		}
		
		if (dropAfterObject == null) {
			if (currentObjects.isEmpty()) {
				return;
			}
			
			dropAfterObject= currentObjects.get(currentObjects.size() - 1);
		}
		
		List<Object> moveObjects= new ArrayList<Object>();
		
		// Iterating currentObjects, not ids, keeps moveObjects in list order whatever order the
		// ids arrived in.
		for (Object object : currentObjects) {
			for (String id : ids) {
				if (id.equals(reorderableList.getObjectsId(object))) {
					moveObjects.add(object);
					break;
				}
			}
		}
		
		// Moving every object, or none, cannot change the order, so both cases leave the list and
		// dirty state untouched.
		if (moveObjects.size() == currentObjects.size()) {
			return;
		}
		
		if (moveObjects.size() == 0) {
			return;
		}
		
		int moveAfterPosition= currentObjects.indexOf(dropAfterObject);
		boolean movingUp;
		// The drop target is no longer in the list, so the objects go to the end as a downward
		// move.
		if (moveAfterPosition == -1) {
			moveAfterPosition= currentObjects.size() - 1;
			movingUp= false;
		} else {
			int lastMoveIndex= reorderableList.indexOf(moveObjects.get(moveObjects.size() - 1)); 
			
			// Comparing with the last moved object's index decides direction. For objects at 1 and
			// 2 dropped on 4, the target is below them, so they move down.
			if (moveAfterPosition >= lastMoveIndex) {
				movingUp= false;
			} else {
				movingUp= true;
			}
		}
		
		// Moving up, each object is inserted at the same position in reverse order, which pushes
		// earlier-inserted ones down and leaves the group in original order.
		if (movingUp) {
			for (int index= moveObjects.size() - 1; index >= 0; --index) {
				Object object= moveObjects.get(index);
				reorderableList.moveTo(moveAfterPosition, object);
			}
		} else {
			// Moving down, each removal shifts the target up by one, so inserting in forward order
			// at a fixed position keeps the group in order.
			for (Object object : moveObjects) {
				reorderableList.moveTo(moveAfterPosition, object);
			}
		}
		
		updateTableSelection(moveObjects);
		dirtyTracker.setDirty();
	}
	
	/**
	 * Moves the selected items one location up in the list.
	 */
	public void moveSelectedItemsUp() {
		
		if (reorderableList == null) {
			return;
		}
		
		List<Object> moveObjects= getSelectedEntries();
		
		if (moveObjects.isEmpty()) {
			return;
		}

		// Only the first selected index is checked; if it is already at the top, the whole group
		// stays put.
		int current= reorderableList.indexOf(moveObjects.get(0));
			
		if (current == 0) {
			return;
		}
		
		// Each object goes one slot above the position after the previous move. Selected items at
		// 2 and 3 end up at 1 and 2.
		for (Object object : moveObjects) {
			reorderableList.moveTo(current - 1, object);
			++current;
		}
		
		updateTableSelection(moveObjects);
		dirtyTracker.setDirty();
	}
	
	/**
	 * Moves the selected items one location down in the list.
	 */
	public void moveSelectedItemsDown() {

		if (reorderableList == null) {
			return;
		}
		
		List<Object> moveObjects= getSelectedEntries();
		
		if (moveObjects.isEmpty()) {
			return;
		}
		
		List<Object> currentObjects= reorderableList.getCurrentObjects();
		
		// The last selected object is the one that would pass the end, so it alone decides whether
		// the group can move down.
		int current= currentObjects.indexOf(moveObjects.get(moveObjects.size() - 1));
			
		if (current == currentObjects.size() - 1) {
			return;
		}
		
		int moveToLocation= current + 1;
		// Walking backwards from the end keeps earlier moves from shifting later targets. Selected
		// items at 2 and 3 in a five-item list end up at 3 and 4.
		for (int index= moveObjects.size() - 1; index >= 0; --index) {
			Object object= moveObjects.get(index);
			reorderableList.moveTo(moveToLocation, object);
			--moveToLocation;
		}
		
		updateTableSelection(moveObjects);
		dirtyTracker.setDirty();
	}
}
