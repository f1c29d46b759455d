/*
 * Shows an item-valued work item attribute, such as a work item or a team, project or process
 * area, as a hyperlink that can be dragged out as a local selection. In editable mode the link
 * sits in a two-column composite beside a flat toolbar whose drop-down action opens an item picker
 * and offers a Choose and a Clear entry; a choice is written to the work item only when the picker
 * reports an OK status. setInput binds the part to a resolved editor input's working copy,
 * registers the presentation updater with the site's PresentationHandlerManager and reads the
 * current value into the link. The updater re-reads the value on attribute changes and forwards
 * visibility, required, read-only and status changes, and dispose unregisters it and disposes the
 * toolbar manager.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedHyperlink;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerContext;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPickerContext;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.jface.util.LocalSelectionTransfer;

public class ItemAttributePart extends AttributePart {

	/**
	 * Holds the displayed value; in editable mode its layout control lives inside the two-column
	 * composite, which is why visibility is applied to its parent there.
	 */
	private DecoratedHyperlink fLink;
	private RequiredPropertyLabel fAttributeName;
	/**
	 * Exists only in editable mode; readAttribute enables it only while a value is set.
	 */
	private Action fClear;
	private Action fOptionsAction;
	/**
	 * Exists only in editable mode; choose and getShell take their shell from its control, and
	 * both are reached only through actions created in that mode.
	 */
	private ToolBarManager fToolbarManager;

	private final IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {

		public void setVisible(boolean visible) {
			List<Control> changedControls = new ArrayList<Control>();
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				TeamFormUtil.setVisible(fAttributeName.getLayoutControl(),
						visible);
				changedControls.add(fAttributeName.getLayoutControl());
			}
			// Read-only mode adds the link straight to the form, while editable mode hides the
			// surrounding composite so the toolbar disappears with the link.
			if (ItemAttributePart.this.isReadOnly()) {
				TeamFormUtil.setVisible(fLink.getLayoutControl(), visible);
				changedControls.add(fLink.getLayoutControl());
			} else {
				if (fLink != null
						&& !fLink.getLayoutControl().isDisposed()) {
					TeamFormUtil.setVisible(fLink.getLayoutControl()
							.getParent(), visible);
					changedControls.add(fLink.getLayoutControl().getParent());
				}
			}
			Util.updateFormLayout(changedControls
					.toArray(new Control[changedControls.size()]));
		}

		public void setRequired(boolean b) {
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setRequired(b);
			}
		}

		public void setReadOnly(boolean value) {
			ItemAttributePart.this.updateReadOnly(value);
		}

		public void setStatus(IStatus status) {
			if (fLink != null) {
				fLink.setStatus(status);
			}
		}

		// Re-reads the whole value rather than using the event, so the link, process area label
		// and Clear state are refreshed together.
		public void attributeChanged(WorkItemChangeEvent event) {
			readAttribute();
		}

	};

	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite()
				.getToolkit();
		Composite parent = formLayout.getContainer();

		if (isLabelVisible()) {
			fAttributeName = new RequiredPropertyLabel(parent, toolkit,
					getBackgroundStyle());
			formLayout.add(fAttributeName.getLayoutControl(),
					"label"); //$NON-NLS-1$
		}
		// Read-only mode places the link directly in the form; editable mode wraps it with the
		// toolbar in a two-column grid with no margins and 3 pixels between columns.
		Composite container = parent;
		if (!isReadOnly()) {
			container = toolkit.createComposite(parent, SWT.NULL,
					getBackgroundStyle());
			GridLayout layout = new GridLayout(2, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.horizontalSpacing = 3;
			container.setLayout(layout);
		}

		fLink = new DecoratedHyperlink(container, SWT.NULL, 1);
		toolkit.adapt((fLink.getHyperlink().getControl()), true, true);
		Util.addWidthHint(fLink.getLayoutControl());

		if (isReadOnly()) {
			formLayout.add(fLink.getLayoutControl(), "content"); //$NON-NLS-1$
		} else {
			// The link's layout data, with its offsets capped at ITeamFormData.BUTTON, is moved
			// onto the container, and the link itself gets grid data that lets it grow
			// horizontally.
			ITeamFormData layoutData = (ITeamFormData) TeamFormLayouts
					.getLayoutData(fLink.getLayoutControl())
					.maxVertOffset(ITeamFormData.BUTTON).maxOffset(
							ITeamFormData.BUTTON);
			TeamFormLayouts.setLayoutData(container, layoutData);
			fLink.getLayoutControl().setLayoutData(
					new GridData(SWT.LEFT, SWT.CENTER, true, false));
			formLayout.add(container, "content"); //$NON-NLS-1$
		}

		String aType = getAttribute().getAttributeType();
		// For the three area types the link's own text handling is turned off; readAttribute sets
		// the area's name on the hyperlink instead.
		if ("teamArea".equals(aType) //$NON-NLS-1$
				|| "projectArea".equals(aType) //$NON-NLS-1$
				|| "processArea".equals(aType)) { //$NON-NLS-1$
			fLink.getHyperlink().setTextAware(false);
		}
		fLink.getHyperlink().setImageAware(false);
		fLink.getHyperlink().setForegroundAware(false);

		// Dragging offers only a link operation, carrying the value through
		// LocalSelectionTransfer.
		DragSource drag = new DragSource(fLink.getLayoutControl(),
				DND.DROP_LINK);

		DragSourceListener dragSourceAdapter = new DragSourceAdapter() {
			// Clears the shared transfer selection after the drag so a later drag never sees a
			// stale value.
			public void dragFinished(DragSourceEvent event) {
				LocalSelectionTransfer transfer = LocalSelectionTransfer
						.getTransfer();
				transfer.setSelection(null);
			}

			public void dragSetData(DragSourceEvent event) {
				LocalSelectionTransfer transfer = LocalSelectionTransfer
						.getTransfer();
				if (transfer.isSupportedType(event.dataType)) {
					event.data = LocalSelectionTransfer.getTransfer()
							.getSelection();
				}
			}

			// Cancels the drag when there is no value or the value is a work item that is still
			// new; otherwise stores the value as the selection that dragSetData later hands out.
			public void dragStart(DragSourceEvent event) {
				if (fLink.getValue() != null
						&& !(fLink.getValue() instanceof IWorkItem && ((IWorkItem) fLink
								.getValue()).isNewItem())) {
					LocalSelectionTransfer.getTransfer().setSelection(
							new StructuredSelection(fLink.getValue()));
				} else {
					event.doit = false;
				}
			}
		};

		drag.addDragListener(dragSourceAdapter);

		if (!isReadOnly()) {
			Action choose = new Action(Messages.ItemAttributePart_CHOOSE) {
				public void run() {
					choose();
				}
			};

			// Writes null through the working copy rather than touching the link directly.
			fClear = new Action(Messages.ItemAttributePart_CLEAR) {
				public void run() {
					if (fWorkingCopy != null) {
						fWorkingCopy.getWorkItem().setValue(getAttribute(),
								null);
					}
				}
			};
			// One menu is built and reused: the creator returns it for any parent control, offers
			// no submenu form, and disposes it when the creator is disposed.
			final Menu menu = new Menu(parent);
			new ActionContributionItem(choose).fill(menu, -1);
			new ActionContributionItem(fClear).fill(menu, -1);

			fToolbarManager = new ToolBarManager(SWT.FLAT);
			IMenuCreator creator = new IMenuCreator() {
				public Menu getMenu(Control parent) {
					return menu;
				}

				public Menu getMenu(Menu parent) {
					return null;
				}

				public void dispose() {
					menu.dispose();
				}
			};
			// Clicking the button runs choose directly, while its arrow shows the Choose/Clear
			// menu.
			fOptionsAction = new Action(Messages.ItemAttributePart_CHOOSE,
					IAction.AS_DROP_DOWN_MENU) {
				public IMenuCreator getMenuCreator() {
					return creator;
				}

				public void run() {
					choose();
				}

				// The icon follows the attribute type, with process areas sharing the team area
				// icon; any other type gets no image.
				public ImageDescriptor getImageDescriptor() {
					String aType = getAttribute().getAttributeType();
					if ("workItem".equals(aType)) { //$NON-NLS-1$
						return ImagePool.WORK_ITEMS;
					} else if ("teamArea".equals(aType)) { //$NON-NLS-1$
						return com.ibm.team.process.internal.ide.ui.ImagePool.TEAM_AREA_NOT_CUSTOMIZED;
					} else if ("projectArea".equals(aType)) { //$NON-NLS-1$
						return com.ibm.team.process.internal.ide.ui.ImagePool.PROJECT_AREA;
					} else if ("processArea".equals(aType)) { //$NON-NLS-1$
						return com.ibm.team.process.internal.ide.ui.ImagePool.TEAM_AREA_NOT_CUSTOMIZED;
					}
					return null;
				}
			};
			fToolbarManager.add(fOptionsAction);
			// The toolbar takes the second grid column, aligned to its end.
			ToolBar toolbar = fToolbarManager.createControl(container);
			toolkit.adapt(toolbar, getBackgroundStyle());
			toolbar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false,
					false));

		}

	}

	/**
	 * Silently does nothing without a working copy or when the attribute is absent; after setting
	 * the value it relayouts the hyperlink because its text width may have changed.
	 */
	protected void readAttribute() {
		if (fWorkingCopy != null && getAttribute() != null
				&& fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
			final WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy
					.getAdapter(IWorkItemUIWorkingCopy.class);
			ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();

			Object value = workItem.getValue(getAttribute());
			fLink.setValue(value);
			if (value instanceof IProcessArea) {
				String label = ((IProcessArea) value).getName();
				((Hyperlink) fLink.getHyperlink()
						.getControl()).setText(label);
			}
			fLink.getLayoutControl().getParent().layout(
					new Control[] { fLink
							.getHyperlink().getControl() });
			if (fClear != null) {
				fClear.setEnabled(value != null);
			}
		}
	}

	/**
	 * Disabling fOptionsAction also blocks Clear, since the Clear entry is reachable only through
	 * that action's menu.
	 */
	protected void doUpdateReadOnly(boolean readOnly) {
		if (fLink != null) {
			Control control = fLink.getLayoutControl();
			if (!control.isDisposed()) {
				control.setEnabled(!readOnly);
				if (fOptionsAction != null) {
					fOptionsAction.setEnabled(!readOnly);
				}
			}
		}
	}

	/**
	 * Does nothing when no picker exists for the attribute; the current item is passed as a
	 * filtered item and archived items are included, so e.g. a work item already set is offered
	 * for exclusion from the choices.
	 */
	private void choose() {
		IItemPicker picker = ItemPickerUtil.getItemPicker(getShell(),
				getAttribute(), getPresentation());
		if (fWorkingCopy != null && picker != null) {
			IItemHandle oldItem = null;
			Object oldValue = fWorkingCopy.getWorkItem().getValue(
					getAttribute());
			if (oldValue instanceof IItemHandle) {
				oldItem = (IItemHandle) oldValue;
			}
			IItemPickerContext context = ItemPickerContext.builder()
					.shell(fToolbarManager.getControl().getShell()).workItem(
							fWorkingCopy.getWorkItem()).attribute(
							getAttribute()).filteredItems(
							oldItem != null ? Collections.singletonList(oldItem)
									: Collections.emptyList()).includeArchived(
							true).build();

			// The result is written only when the picker's status is OK; otherwise the stored
			// value is left as it was.
			IItemHandle value = picker.getItemResult(context);
			if (picker.getStatus().isOK()) {
				fWorkingCopy.getWorkItem().setValue(getAttribute(), value);
			}
		}
	}

	private Shell getShell() {
		return fToolbarManager.getControl().getShell();
	}

	/**
	 * Unlike the integer part, the attribute is not checked here; readAttribute performs that
	 * check before touching the link.
	 */
	public void setInput(Object input) {
		removeListeners();
		if (input instanceof WorkItemEditorInput
				&& ((WorkItemEditorInput) input).isResolved()) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			addListeners();
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel(),
						new Object[] {}));
				fAttributeName.setTooltip(getDescription());
				fAttributeName.layout();
			}

			readAttribute();
		} else {
			fWorkingCopy = null;
		}
	}

	/**
	 * Registers the updater under this part's presentation so the manager can route presentation
	 * changes to it.
	 */
	private void addListeners() {

		PresentationHandlerManager mgr = (PresentationHandlerManager) getSite()
				.getAdapter(PresentationHandlerManager.class);
		if (mgr != null) {
			mgr.addPresentationUpdater(this.fPresentationUpdater, this
					.getPresentation());
		}

	}

	private void removeListeners() {
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite()
					.getAdapter(PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.removePresentationUpdater(this.fPresentationUpdater);
			}
		}
	}

	/**
	 * Unregisters before dropping the working copy so no callback runs against a null working
	 * copy, and disposes the toolbar manager created in editable mode.
	 */
	public void dispose() {
		removeListeners();
		this.fWorkingCopy = null;
		if (fToolbarManager != null)
			fToolbarManager.dispose();
		super.dispose();
	}

}
