package com.ibm.team.workitem.ide.ui.internal.editor.part;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.links.AddLinkToEndPointAction;
import com.ibm.team.workitem.common.internal.util.ILinkTypeFilter;
import com.ibm.team.workitem.ide.ui.internal.editor.links.LinkHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * The links of a work item: the buttons beside a links viewer and the drop listener that links
 * dropped items to the work item.
 */
public class LinksPart {

	/**
	 * A push button beside a viewer. With an action it runs the action, which it keeps up to date
	 * with the viewer's selection; with a label it opens the viewer's context menu.
	 */
	public static class ActionButton {
		private final Button fButton;
		/**
		 * Stays null for a button built with a label; setEnabled then follows the caller alone.
		 */
		private IAction fAction;

		public ActionButton(final StructuredViewer viewer, final IAction action, Composite parent, FormToolkit toolkit) {
			fAction = action;
			fButton = toolkit.createButton(parent, action.getText(), SWT.PUSH);
			fButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Reads the field at click time, so an action swapped in by setAction runs
					// without a new listener.
					fAction.run();
				}
			});
			viewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					// Updates the current action, not the one given to the constructor, so it
					// keeps working after setAction.
					update(fAction);
				}
			});
			// Sets the initial enabled state before the viewer reports any selection.
			update(action);
		}

		/** Runs the action from now on (with its label). */
		public void setAction(IAction action) {
			fAction = action;
			fButton.setText(action.getText());
			update(action);
		}

		public void setEnabled(boolean enabled) {
			// Enabled only when the caller allows it and the action is enabled; a label button has
			// no action to ask.
			fButton.setEnabled(enabled && (fAction == null || fAction.isEnabled()));
		}

		public ActionButton(final StructuredViewer viewer, String label, Composite parent, FormToolkit toolkit) {
			fButton = toolkit.createButton(parent, label, SWT.PUSH);
			fButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Menu menu = viewer.getControl().getMenu();
					if (menu != null) {
						viewer.setSelection(null);
						// Opens the menu at the lower left corner of the button, converted to
						// display coordinates as the menu needs.
						menu.setLocation(fButton.toDisplay(0, fButton.getSize().y));
						menu.setVisible(true);
					}
				}
			});
		}

		private void update(IAction action) {
			if (action instanceof IUpdate) {
				((IUpdate) action).update();
			}
			// Selection events can still arrive after the button is disposed; the action is
			// updated but the widget is left alone.
			if (!fButton.isDisposed()) {
				fButton.setEnabled(action.isEnabled());
			}
		}

		public Control getControl() {
			return fButton;
		}
	}

	/**
	 * Links the items dropped from within the workbench to the working copy: as links of the end
	 * point of the drop target, or, without one, as chosen from a menu of the link types that
	 * the filter allows.
	 */
	public abstract static class LinkDropTargetListener extends DropTargetAdapter {

		protected abstract IEndPointDescriptor getEndPoint(DropTargetEvent event);

		protected abstract WorkItemWorkingCopy getWorkingCopy();

		/** The control whose menu offers the link types; by default the drop target's control. */
		protected Control getControl() {
			// Null means the control of the drop target is used.
			return null;
		}

		protected abstract ILinkTypeFilter getFilter();

		private List<Object> getDroppedElements() {
			List<Object> elements = new ArrayList<Object>();
			ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
			if (selection instanceof IStructuredSelection) {
				for (Object element : ((IStructuredSelection) selection).toArray()) {
					elements.add(LinkHelper.convertURIReferenceToItemHandle(element, getWorkingCopy().getTeamRepository()));
				}
			}
			return elements;
		}

		@Override
		public void dragEnter(DropTargetEvent event) {
			// Without a working copy nothing can be linked, so the drop is refused. Default, move
			// and copy drops become link drops; other operations are left as they are.
			if (getWorkingCopy() == null) {
				event.detail = DND.DROP_NONE;
			} else if (event.detail == DND.DROP_DEFAULT || event.detail == DND.DROP_MOVE || event.detail == DND.DROP_COPY) {
				event.detail = DND.DROP_LINK;
			}
		}

		@Override
		public void drop(DropTargetEvent event) {
			WorkItemWorkingCopy workingCopy = getWorkingCopy();
			List<Object> elements = getDroppedElements();
			if (workingCopy == null || elements.isEmpty()) {
				return;
			}
			IEndPointDescriptor endPoint = getEndPoint(event);
			if (endPoint != null) {
				// A known end point links the elements directly, with no menu.
				new AddLinkToEndPointAction(workingCopy, endPoint, "", elements).run(); //$NON-NLS-1$
				return;
			}
			MenuManager manager = new MenuManager();
			LinkHelper.addDropActions(manager, workingCopy, getFilter(), elements);
			// An override of getControl takes precedence over the drop target's control.
			Control control = getControl() != null ? getControl() : ((DropTarget) event.widget).getControl();
			Menu menu = manager.createContextMenu(control);
			// The drop event's x and y are display coordinates, which is what the menu location
			// takes.
			menu.setLocation(event.x, event.y);
			menu.setVisible(true);
		}
	}
}
