/*
 * Shows a work item's subscribers in a sortable table and lets the user change them with Add and
 * Remove buttons, a context menu and drag and drop; opening a row opens that contributor's editor.
 * setInput binds the working copy, and the content provider, drop listener and actions all read it
 * through fWorkingCopy. Every edit goes through the work item's ISubscriptions rather than the
 * table. The table changes when the listener that init registers with the site's
 * UIWorkItemListener reports the attribute change, and dispose unregisters it. createContent must
 * run before setInput, because setInput hands the working copy to fSubscriptionsViewer.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.foundation.rcp.ui.dnd.ViewerDragSupport;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.rcp.ui.utils.ItemHandleComparer;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ISubscriptions;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ListChangeDetails;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;
import com.ibm.team.workitem.rcp.ui.internal.ConstrainedTableViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.jface.util.LocalSelectionTransfer;

/**
 * Pane that shows the subscribers of a work item.
 *
 */
public class SubscribersPart extends AttributePart {

	/**
	 * Content provider for subscriptions viewer
	 */
	private class SubscriptionsViewerContentProvider implements IStructuredContentProvider {

		SubscriptionsViewerContentProvider() {
		}

		/**
		 * Reads the attribute value through the working copy's UI adapter and its resolved work
		 * item. Any input that is not a WorkItemWorkingCopy yields null.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof WorkItemWorkingCopy) {
				WorkItemWorkingCopy workingCopy = (WorkItemWorkingCopy) inputElement;
				WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) workingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
				ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
				// The subscription attribute value is cast to a List, and its elements become the
				// table rows.
				return ((List<?>) workItem.getValue(getAttribute().getIdentifier())).toArray();
			}
			return null;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Keeps the table in step with subscription edits made anywhere, including this part's own
	 * buttons, drops and menu actions.
	 */
	private class WorkItemListener implements IWorkItemListener {
		public void workItemAttributeChanged(WorkItemChangeEvent event) {
			// Passes only events for this editor's work item and for the subscription attribute;
			// the attribute is found through the current fWorkingCopy.
			if (event.affects(fWorkingCopy.getWorkItem()) && event.affects(getAttribute().getIdentifier())) {
				// With list details, the table is patched in place: removals first, then
				// additions. For example, going from {A,B} to {B,C} removes A and adds C, so B's
				// row and selection stay put. Without details, the whole table is reloaded from
				// the content provider.
				ListChangeDetails<IContributor> changes = (ListChangeDetails<IContributor>) event.getAttributeChangeDetails(getAttribute().getIdentifier(), ListChangeDetails.class);
				if (changes != null) {
					for (Iterator<IContributor> iter = changes.getRemoved().iterator(); iter.hasNext();) {
						IContributor element = iter.next();
						fSubscriptionsViewer.remove(element);
					}
					for (Iterator<IContributor> iter = changes.getAdded().iterator(); iter.hasNext();) {
						IContributor element = iter.next();
						fSubscriptionsViewer.add(element);
					}
				} else {
					fSubscriptionsViewer.refresh();
				}
			}
		}

		public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
		}

	}

	/**
	 * Drop listener for subscriptions viewer.
	 */
	public static abstract class SubscriberDropListener extends DropTargetAdapter {

		/**
		 * @return the working copy for which the subscribers are edited.
		 */
		protected abstract WorkItemWorkingCopy getWorkingCopy();

		public SubscriberDropListener() {
		}

		/**
		 * Enter, operation change and drop-accept all revalidate, because the user can change the
		 * drag operation or data type at any of these points.
		 */
		public void dragEnter(DropTargetEvent event) {
			validateDrop(event);
		}

		public void dragOperationChanged(DropTargetEvent event) {
			validateDrop(event);
		}

		public void dropAccept(DropTargetEvent event) {
			validateDrop(event);
		}

		/**
		 * Turns URI references into item handles and unwraps item references. Contributors are
		 * then added directly, and each team area is expanded into one subscription per member.
		 * Every other item is ignored.
		 */
		public void drop(DropTargetEvent event) {
			// The dropped elements are taken from the local selection transfer.
			ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection sel = (IStructuredSelection) selection;
				List<IItemHandle> itemList = new ArrayList<IItemHandle>();
				if (sel != null) {
					for (Object e : sel.toList()) {
						e = convertURIReferenceToItemHandle(e);

						if (e instanceof IItemHandle) {
							itemList.add((IItemHandle) e);
						} else if (e instanceof IReference && ((IReference) e).isItemReference()) {
							itemList.add(((IItemReference) e).getReferencedItem());
						}
					}
				}

				// All additions go to the working copy's ISubscriptions, and the table picks them
				// up through WorkItemListener events.
				ISubscriptions subscriptions = getWorkingCopy().getWorkItem().getSubscriptions();
				for (IItemHandle handle : itemList) {
					if (handle instanceof IContributorHandle) {
						subscriptions.add((IContributorHandle) handle);
					} else if (handle instanceof ITeamArea) {
						for (IContributorHandle subs : ((ITeamArea) handle).getMembers()) {
							subscriptions.add(subs);
						}
					}
				}
			}
		}

		/**
		 * Make sure they are dropping something we can deal with.
		 */
		private void validateDrop(DropTargetEvent event) {
			// Starts from "reject", so the drop is allowed only if every element below passes.
			event.detail = DND.DROP_NONE;

			// Drags from other transfer types, such as files or text, are rejected here.
			if (!LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType))
				return;
			
			// All elements have to be contributors or team areas of the same repository
			ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				for (Object e : structuredSelection.toList()) {
					// The origin is compared by identity with the working copy's repository, so a
					// handle that comes from a different repository object fails the test.
					if ((e instanceof IContributorHandle || e instanceof ITeamArea) && ((IItemHandle) e).getOrigin() == getWorkingCopy().getTeamRepository())
						continue;
					
					// An item reference passes under the same rule, applied to the item it refers
					// to.
					if (e instanceof IReference
							&& ((IReference) e).isItemReference()
							&& (((IItemReference) e).getReferencedItem() instanceof IContributorHandle || ((IItemReference) e).getReferencedItem() instanceof ITeamArea)
							&& ((IItemReference) e).getReferencedItem().getOrigin() == getWorkingCopy().getTeamRepository())
						continue;

					// filter invalid drags!
					event.detail = DND.DROP_NONE;
					// A single unacceptable element rejects the whole drag.
					return;
				}
				// Link is chosen over copy when the source offers both. If it offers neither, or
				// the selection is not structured, detail stays DROP_NONE.
				if ((event.operations & DND.DROP_LINK) != 0) { // link is preferred
					event.detail = DND.DROP_LINK;
				} else if ((event.operations & DND.DROP_COPY) != 0) { // copy, if link is not possible
					event.detail = DND.DROP_COPY;
				}
			}
		}

		/**
		 * Resolves a URI reference through Location to an item handle. The handle's origin is set
		 * to the working copy's repository so that later type and origin checks see it as local.
		 * If the URI yields no handle or throws TeamRepositoryException, the original object is
		 * returned unchanged.
		 */
		protected Object convertURIReferenceToItemHandle(Object obj) {
			// Check if the dropped object is a URIReference and convert it to
			// an ItemHandle.
			if (obj instanceof IReference && ((IReference) obj).isURIReference()) {
				URIReference uriRef = (URIReference) obj;

				try {
					IItemHandle itemHandle = Location.location(uriRef.getURI()).getItemHandle();

					if (null == itemHandle)
						return obj;

					((ItemHandle) itemHandle).setOrigin(getWorkingCopy().getTeamRepository());

					return itemHandle;

				} catch (TeamRepositoryException te) {
					return obj;
				}
			}

			// Other objects pass through.
			return obj;
		}
	}

	/**
	 * Action for adding the subscribers.
	 */
	public static class AddSubscriberAction extends Action {

		/**
		 * Captured at construction. The context menu builds a new action each time it opens, so it
		 * always uses the fWorkingCopy current at that moment.
		 */
		private WorkItemWorkingCopy fWorkingCopy;

		public AddSubscriberAction(WorkItemWorkingCopy workingCopy, String title) {
			super(title, ImagePool.SUBSCRIPTION);
			fWorkingCopy = workingCopy;
		}

		/**
		 * Delegates to the static addSubscriber, which opens the selection dialog.
		 */
		public void run() {
			addSubscriber(fWorkingCopy);
		}
	}

	private TableViewer fSubscriptionsViewer;
	/**
	 * Set by setInput. It is null until a resolved input arrives and again after dispose.
	 */
	private WorkItemWorkingCopy fWorkingCopy;
	/**
	 * Created once, so dispose can unregister the same instance that init registered.
	 */
	private WorkItemListener fWorkItemListener = new WorkItemListener();
	private ViewerPart fViewerPart;

	/**
	 * Registers for changes to the subscription attribute. If the site offers no
	 * UIWorkItemListener adapter, the table gets no live updates.
	 */
	@Override
	public void init(ITeamFormPartSite site) {
		super.init(site);
		UIWorkItemListener uiListener = (UIWorkItemListener) getSite().getAdapter(UIWorkItemListener.class);
		if (uiListener == null) {
			return;
		}
		uiListener.addListener(fWorkItemListener, getAttribute().getIdentifier());
	}

	/**
	 * Builds a two-column grid with the table on the left and the button column on the right.
	 * createActionControls must come after fSubscriptionsViewer is assigned, because it reads the
	 * viewer's selection and adds a listener to it.
	 */
	public void createContent(Composite parent) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 2;
		layout.marginWidth = 1;
		parent.setLayout(layout);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolkit.paintBordersFor(parent);

		fSubscriptionsViewer = createSubscriptionsViewer(toolkit, parent);
		addDropTarget(fSubscriptionsViewer);
		addDragSource(fSubscriptionsViewer);

		ViewerPane viewerPane = (ViewerPane) this.getSite().getAdapter(ViewerPane.class);
		if (viewerPane != null) {
			// The part is added to the ViewerPane only when the site provides one, and it is keyed
			// by the attribute identifier.
			fViewerPart = new ViewerPart(fSubscriptionsViewer, getAttribute().getIdentifier());
			viewerPane.addViewerPart(fViewerPart);
		}
		createActionControls(toolkit, parent);
	}

	/**
	 * Multi-select table. ItemHandleComparer decides element equality for the viewer, which the
	 * listener's add and remove calls rely on to find rows.
	 */
	private TableViewer createSubscriptionsViewer(WorkItemEditorToolkit toolkit, Composite parent) {
		TableViewer subscriptionsViewer = 
			new ConstrainedTableViewer(toolkit, parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL, false);
		toolkit.adapt(subscriptionsViewer.getControl(), true, false);
		// Marks the table so that paintBordersFor on the parent draws a text-field border around
		// it.
		subscriptionsViewer.getControl().setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		subscriptionsViewer.setContentProvider(new SubscriptionsViewerContentProvider());
		subscriptionsViewer.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
		subscriptionsViewer.setComparer(new ItemHandleComparer());	
		// A plain ViewerSorter orders the rows by their label text.
		subscriptionsViewer.setSorter(new ViewerSorter());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 240;
		subscriptionsViewer.getControl().setLayoutData(data);

		new TooltipSupport(subscriptionsViewer.getTable(), true, false); 
		// Publishes the table's selection to the site, which the registered context menu and its
		// contributions use.
		getSite().registerSelectionProvider(subscriptionsViewer, subscriptionsViewer.getControl());
		registerContextMenu(subscriptionsViewer.getTable(), subscriptionsViewer);

		// Opening runs in a background job. Every selected element is passed to
		// openContributorEditor as a contributor handle, with the "contributorOverview" id.
		subscriptionsViewer.addOpenListener(new IOpenListener() {
			public void open(final OpenEvent event) {
				Job job = new FoundationJob(Messages.SubscribersPart_CONTACTING_CONTRIBUTOR) {
					protected IStatus runProtected(IProgressMonitor monitor) {
						final ISelection selection = event.getSelection();
						if (selection instanceof IStructuredSelection){
							IStructuredSelection extended = (IStructuredSelection) selection;
							Collection<IContributorHandle> handles = extended.toList();
							for (IContributorHandle handle : handles) {
								final String VIEW_ID = "contributorOverview"; //$NON-NLS-1$
								EditorUtilities.openContributorEditor(getSite().getWorkbenchPage(), handle, VIEW_ID);
							}
						}
						return Status.OK_STATUS;
					}
				};
				// A system job is hidden from the progress UI.
				job.setSystem(true);
				job.schedule();
			}
			
		});
		return subscriptionsViewer;
	}

	private void addDragSource(TableViewer viewer) {
		// Rows can be dragged out only as links.
		new ViewerDragSupport(viewer, DND.DROP_LINK);
	}

	private void addDropTarget(TableViewer viewer) {
		// Accepts copy and link drops that carry the local selection transfer. The anonymous
		// listener reads fWorkingCopy when the drop happens, not when the target is created.
		DropTarget target = new DropTarget(viewer.getTable(), DND.DROP_COPY | DND.DROP_LINK);
		target.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
		target.addDropListener(new SubscriberDropListener() {
			protected WorkItemWorkingCopy getWorkingCopy() {
				return fWorkingCopy;
			}
		});
	}

	/**
	 * Remove starts in the state of the current selection, which is empty at creation, and then
	 * follows every selection change.
	 */
	private void createActionControls(WorkItemEditorToolkit toolkit, Composite parent) {
		Composite buttons = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttons.setLayout(layout);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));

		Button button;

		button = toolkit.createButton(buttons, Messages.SubscribersPart_ADD, SWT.NONE);
		button.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addSubscriber(fWorkingCopy);
			}

		});

		final Button remove = toolkit.createButton(buttons, Messages.SubscribersPart_REMOVE, SWT.NONE);
		remove.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		remove.setEnabled(!fSubscriptionsViewer.getSelection().isEmpty());
		remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeSubscriber();
			}
		});
		fSubscriptionsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				remove.setEnabled(!event.getSelection().isEmpty());
			}
		});
	}

	/**
	 * setRemoveAllWhenShown rebuilds the menu on every show: Add always, Remove only with a
	 * selection, then an "additions" group where contributions registered under the menu id
	 * appear.
	 */
	private void registerContextMenu(Control control, ISelectionProvider selectionProvider) {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		final IAction removeAction = new Action(Messages.SubscribersPart_REMOVE) {
			public void run() {
				removeSubscriber();
			}
		};
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new AddSubscriberAction(fWorkingCopy, Messages.SubscribersPart_ADD));
				if (!fSubscriptionsViewer.getSelection().isEmpty())
					manager.add(removeAction);
				manager.add(new Separator("additions")); //$NON-NLS-1$
			}
		});
		// The menu id is this part's site id plus ".subscriptionSection".
		getSite().registerContextMenu(getSite().getId(this) + ".subscriptionSection", menuMgr, selectionProvider); //$NON-NLS-1$
		Menu menu = menuMgr.createContextMenu(control);
		control.setMenu(menu);
	}

	/**
	 * Removes each selected contributor handle within one compound change, so several removals
	 * count as a single change. The finally block ends the compound change even if a removal
	 * throws. Selected elements that are not contributor handles are skipped.
	 */
	private void removeSubscriber() {
		ISelection selection = fSubscriptionsViewer.getSelection();
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			ITeamRepository teamRepository = fWorkingCopy.getTeamRepository();
			IWorkItemClient workItemClient = ((IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class));
			IWorkItem workItem = fWorkingCopy.getWorkItem();
			try {
				workItemClient.getWorkItemWorkingCopyManager().beginCompoundWorkItemChange(workItem);

				for (Object element : ((IStructuredSelection)selection).toArray()) {
					if (element instanceof IContributorHandle) {
						fWorkingCopy.getWorkItem().getSubscriptions().remove((IContributor) element);
					}
				}
			} finally {
				workItemClient.getWorkItemWorkingCopyManager().endCompoundWorkItemChange(workItem);
			}
		}
	}

	/**
	 * Static so AddSubscriberAction can call it without a part instance. The repository comes from
	 * the work item's origin. Cancelling the dialog changes nothing; confirming adds each chosen
	 * contributor within one compound change.
	 */
	private static void addSubscriber(WorkItemWorkingCopy workingCopy) {
		IWorkItem workItem = workingCopy.getWorkItem();
		ITeamRepository teamRepository = (ITeamRepository) workItem.getOrigin();

		// Current subscribers and the creator are filtered out of the selection dialog.
		ItemHandleAwareHashSet<IContributorHandle> filtered = new ItemHandleAwareHashSet<IContributorHandle>(Arrays.asList(workItem.getSubscriptions().getContents()));
		// For example, with subscribers {A} and creator C, the dialog hides both A and C.
		if (workItem.getCreator() != null) {
			filtered.add(workItem.getCreator());
		}

		// Display.getCurrent returns null off the UI thread, so this must run on the UI thread, as
		// the button and menu handlers do.
		TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(Display.getCurrent().getActiveShell(), teamRepository, filtered.toList(), true);
		dialog.setTitle(Messages.SubscribersPart_ADD_SUBSCRIBERS);

		int result = dialog.open();
		if (result == Window.OK) {
			Object[] results = dialog.getResult();

			IWorkItemClient workItemClient = ((IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class));

			try {
				workItemClient.getWorkItemWorkingCopyManager().beginCompoundWorkItemChange(workItem);

				for (Object contributor : results) {
					workItem.getSubscriptions().add((IContributorHandle) contributor);
				}
			} finally {
				workItemClient.getWorkItemWorkingCopyManager().endCompoundWorkItemChange(workItem);
			}
		}

	}

	/**
	 * Guards against a call before createContent or after the table is disposed.
	 */
	public void setFocus() {
		if (fSubscriptionsViewer != null && !fSubscriptionsViewer.getTable().isDisposed())
			fSubscriptionsViewer.getTable().setFocus();
	}

	/**
	 * Only a resolved WorkItemEditorInput binds the working copy and feeds the viewer. Any other
	 * input clears fWorkingCopy but leaves the viewer's old input in place. The getAttribute()
	 * check here runs against the previously bound working copy, because fWorkingCopy is
	 * reassigned only afterward.
	 */
	public void setInput(Object input) {
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved() && getAttribute() != null) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			fSubscriptionsViewer.setInput(fWorkingCopy);
		} else {
			fWorkingCopy = null;
		}
	}

	/**
	 * The listener is removed before fWorkingCopy is cleared, because removeWorkItemListener finds
	 * the attribute identifier through fWorkingCopy.
	 */
	public void dispose() {
		removeWorkItemListener();
		fWorkingCopy = null;
		super.dispose();
	}

	private void removeWorkItemListener() {
		UIWorkItemListener uiListener = (UIWorkItemListener) getSite().getAdapter(UIWorkItemListener.class);
		if (uiListener == null) {
			return;
		}
		uiListener.removeListener(fWorkItemListener, getAttribute().getIdentifier());
	}

	/**
	 * Lets the form give this part extra height, matching the table's GridData, which also grabs
	 * vertical space.
	 */
	public boolean stretchVertically() {
		return true;
	}

	/**
	 * Resolves the attribute from whatever working copy is bound now, including null before
	 * setInput or after dispose.
	 */
	public IAttribute getAttribute() {
		return getAttribute(fWorkingCopy);
	}
}
