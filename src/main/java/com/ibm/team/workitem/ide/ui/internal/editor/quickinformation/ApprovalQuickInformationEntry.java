/*
 * Shows a work item's approvals as one quick-information entry. For each approval descriptor it
 * builds an icon label and a row of hyperlinks with the descriptor name and a cumulative-state
 * summary, and adds tooltips, context menus and drop targets that edit the working copy's
 * approvals. A background job resolves every approver handle into contributor records kept in
 * fApprovers, so tooltips can show names and links, then asks the part to update from the UI
 * thread. A listener registered in init reacts to approval and descriptor changes, and dispose
 * must run to cancel the job and remove that listener.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.quickinformation;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.jface.viewerutilities.SelectionProvider;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.ApprovalsTab;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditor;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.links.LinkHelper;
import com.ibm.team.workitem.ide.ui.internal.editor.part.ApprovalsPart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.SubscriberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class ApprovalQuickInformationEntry extends AbstractQuickInformationEntry<IApprovals>{
	/**
	 * Maps approver item id to the resolved contributor; each run of the resolve job replaces it
	 * with a freshly built map under fALock, so approvers removed from the work item drop out.
	 */
	private HashMap<UUID,IContributor> fApprovers = new HashMap<UUID, IContributor>();
	private ApprovalsJob fApprovalsJob;
	private final Object fALock= new Object();
	/**
	 * Descriptor count at the last reflow; -1 means none recorded yet, and triggerUpdate also uses
	 * -1 when the work item has no approvals object.
	 */
	private int fSize = -1;
	private WorkItemListener fWorkItemListener = new WorkItemListener();
	/**
	 * Set by dispose so a resolve job that finishes afterwards skips its UI update.
	 */
	private boolean fDisposed = false;

	/**
	 * Listens to both the approvals and the approval descriptors properties when the part has a UI
	 * listener, and starts resolving approver names only if there is something to show.
	 */
	public void init() {
		if (getQuickInformationPart().getUIListener() != null) {
			getQuickInformationPart().getUIListener().addListener(fWorkItemListener, IWorkItem.APPROVALS_PROPERTY);
			getQuickInformationPart().getUIListener().addListener(fWorkItemListener, IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY);
		}
		if (canShow())
			updateApprovals();
	}

	/**
	 * False when the work item has no approvals object or it holds no descriptors.
	 */
	public boolean canShow() {
		if (getWorkingCopy().getWorkItem().getApprovals() == null || getWorkingCopy().getWorkItem().getApprovals().getDescriptors().size() <= 0)
			return false;
		return true;
	}

	/**
	 * Records the descriptor count only on a reflow, so triggerUpdate can tell later whether the
	 * number of rows changed since the last full layout.
	 */
	public void shown(boolean reflow) {
		if (reflow)
			fSize = getWorkingCopy().getWorkItem().getApprovals().getDescriptors().size();
	}

	/**
	 * Adds two children to parent per descriptor: the type icon label, then a composite holding
	 * the name link, a spacer label and the state summary link.
	 */
	public void createContent(final Composite parent) {
		// Measures link text with the parent's font for the truncation step below; disposed after
		// the loop.
		final GC gc = new GC(parent);
		gc.setFont(parent.getFont());
		final WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getQuickInformationPart().getSite().getToolkit();
		final IApprovals app = getWorkingCopy().getWorkItem().getApprovals();

		for (final IApprovalDescriptor desc : app.getDescriptors()) {
			Label label = toolkit.createLabel(parent, null);
			label.setImage(getQuickInformationPart().getResourceManager().createImage(ImageDescriptor.createFromURL(WorkItemApprovals.getType(desc.getTypeIdentifier()).getIconURL())));
			label.setBackground(null);
			Composite links = toolkit.createComposite(parent);
			links.setBackground(null);
			RowLayout rl = new RowLayout();
			rl.marginLeft = 0;
			rl.marginTop = 0;
			rl.marginBottom = 0;
			rl.spacing = 0;
			links.setLayout(rl);
			// Name link text ends with a colon, which the truncation below keeps by appending
			// "...:".
			Hyperlink link = toolkit.createCustomHyperlink(links, desc.getName() + ":", 0);
			// Icon and name link share tooltip, context menu and drop target, so the whole
			// descriptor heading behaves alike.
			new ApprovalToolTipSupport(link, desc);
			new ApprovalToolTipSupport(label, desc);
			createApprovalContextMenui(link, desc);
			createApprovalContextMenui(label, desc);
			addApprovalDropTarget(link, desc);
			addApprovalDropTarget(label, desc);
			getQuickInformationPart().getLinkGroup().add(link);
			// The part activator comes from the entry's "linkTarget" configuration property and
			// may be null, in which case the name link does nothing when clicked.
			IHyperlinkListener hyperlinkListener = getQuickInformationPart().getPartActivator((getConfigurationEntry().getProperty("linkTarget")));
			if (hyperlinkListener != null)
				link.addHyperlinkListener(hyperlinkListener);

			// relevant counts approvals whose state equals the cumulative state; for example three
			// approvals with cumulative state A, two of them in A, give relevant 2 and total 3 in
			// the summary text.
			int relevant = 0;
			IApprovalState cum = app.getCumulativeState(desc);
			IApproval currentUser = null;
			for (IApproval a : app.getContents(desc)) {
				// Remembers the logged-in user's approval; if several match, the last one in the
				// list wins.
				if (a.getApprover().sameItemId(getWorkingCopy().getTeamRepository().loggedInContributor()))
					currentUser = a;
				if (a.getStateIdentifier().equals(cum.getIdentifier()))
					relevant++;
			}
			// The approvals tab selects the user's own approval when there is one, otherwise the
			// descriptor.
			final Object selection = currentUser != null ? currentUser : desc;

			Label l = toolkit.createLabel(links, " ");
			l.setBackground(null);
			Hyperlink descriptor = toolkit.createCustomHyperlink(links, NLS.bind(Messages.ApprovalQuickInformationEntry_CUMULATIVE_STATE_NUMBERS, cum.getDisplayName(), relevant, app.getContents(desc).size()), 0);
			getQuickInformationPart().getLinkGroup().add(descriptor);
			descriptor.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					// Looks only at the active editor; if it is a WorkItemEditor with an
					// ApprovalsTab page, the first such page is activated and given the selection,
					// else the click has no effect.
					IEditorPart part = getQuickInformationPart().getSite().getWorkbenchPage().getActiveEditor();
					if (part instanceof WorkItemEditor) {
						WorkItemEditor editor = (WorkItemEditor) part;
						ApprovalsTab approvals = null;
						for (Object page : editor.getPages()) {
							if (page instanceof ApprovalsTab) {
								approvals = (ApprovalsTab) page;
								break;
							}
						}
						if (approvals != null) {
							editor.setActivePage(approvals.getId());
							approvals.setApprovalSelection(selection);
						}
					}
				}
			});
			new ApprovalToolTipSupport(descriptor, desc);
			// This menu is only attached when the logged-in user is an approver of the descriptor;
			// otherwise the summary link has no context menu.
			createSetApprovalValueContextMenu(descriptor, desc);
			// The summary link is handed to addInvalidDropTarget, unlike the icon and name link,
			// which accept approver drops.
			getQuickInformationPart().addInvalidDropTarget(descriptor);
			// Width left for the name link is the parent width minus fixed pixel gaps (12, 2, 5
			// and 1) and the icon, spacer and summary widths; for example 300 - 12 - 2 - 16 (icon)
			// - 5 - 4 (spacer) - 100 (summary) - 1 = 160.
			int availableSpace = parent.getBounds().width - 12 -2 - label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x - 5 - l.computeSize(SWT.DEFAULT, SWT.DEFAULT).x - descriptor.computeSize(SWT.DEFAULT, SWT.DEFAULT).x - 1;
			int currentLinkLength = gc.stringExtent(link.getText()).x;
			String text = link.getText();
			// The first step swaps the final colon for "...:"; each loop pass then drops the
			// "...:" plus one more character and re-appends it, so "Review:" becomes "Review...:"
			// then "Revie...:", stopping once it fits or is five characters long.
			if (currentLinkLength > availableSpace && text.length() > 1) {
				text = text.substring(0, text.length() - 1) + "...:"; //$NON-NLS-1$
				while (text.length() > 5 && gc.stringExtent(text).x > availableSpace) {
					text = text.substring(0, text.length() - 5) +"...:"; //$NON-NLS-1$
				}
				link.setText(text);
			}
		}
		gc.dispose();
	}

	/**
	 * One job instance is created lazily and rescheduled on each call.
	 */
	private void updateApprovals() {
		if (fApprovalsJob == null)
			fApprovalsJob = new ApprovalsJob(Messages.ApprovalQuickInformationEntry_RESOLVING_SUBSCRIBERS); 
		fApprovalsJob.schedule();
	}

	private void createSetApprovalValueContextMenu(final Control control, final IApprovalDescriptor desc) { 
		// Finds the logged-in user's first approval for this descriptor; the menu edits only that
		// approval.
		IApproval approval = null;
		for (IApproval app : getWorkingCopy().getWorkItem().getApprovals().getContents(desc)) {
			if (app.getApprover().sameItemId(getWorkingCopy().getTeamRepository().loggedInContributor())) {
				approval = app;
				break;
			}
		}
		if (approval == null)
			return;
		final IApproval fapp = approval;
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is rebuilt on every show, so the offered states always reflect the approval's
		// current state.
		menuMgr.setRemoveAllWhenShown(true);
		// Contributions registered under the part id see an empty selection.
		ISelectionProvider selectionProvider = new SelectionProvider() {
			public ISelection getSelection() { return StructuredSelection.EMPTY; }
		};
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// Every non-pending state other than the current one gets a "set" action; the
				// pending state, when not current, gets a separator and a "reset" action named
				// after the approval type, so a still-pending approval shows no reset entry.
				for (final IApprovalState state : WorkItemApprovals.getStates()) {
					if (!state.getIdentifier().equals(WorkItemApprovals.PENDING_STATE.getIdentifier())) {
						if (!fapp.getStateIdentifier().equals(state.getIdentifier())) {
							manager.add(new Action(Messages.ApprovalQuickInformationEntry_SET + state.getDisplayName()) {
								public void run() {
									// Changes the state identifier on the approval in the working
									// copy.
									fapp.setStateIdentifier(state.getIdentifier());
								}
							});
						}
					} else {
						if (!fapp.getStateIdentifier().equals(state.getIdentifier())) {
							manager.add(new Separator());
							manager.add(new Action(Messages.ApprovalQuickInformationEntry_RESET + WorkItemApprovals.getType(desc.getTypeIdentifier()).getDisplayName()) {
								public void run() {
									fapp.setStateIdentifier(state.getIdentifier());
								}
							});
						}
					}
				}
				// The "additions" group lets contributions registered for this menu add their own
				// items.
				manager.add(new Separator("additions"));  //$NON-NLS-1$
			}
		});
		getQuickInformationPart().getSite().registerContextMenu(getQuickInformationPart().getId(), menuMgr, selectionProvider);
		Menu menu = menuMgr.createContextMenu(control);
		control.setMenu(menu);
	}

	/**
	 * Attaches a menu with three actions for the descriptor: add approvers, edit the descriptor,
	 * and remove it.
	 */
	private void createApprovalContextMenui(final Control control, final IApprovalDescriptor desc) {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		ISelectionProvider selectionProvider = new SelectionProvider() {
			public ISelection getSelection() { return StructuredSelection.EMPTY; }
		};
		final IAction editApprovalAction = new Action(Messages.ApprovalQuickInformationEntry_EDIT_APPROVAL) {
			public ImageDescriptor getImageDescriptor() {
				return ImageDescriptor.createFromURL(WorkItemApprovals.getType(desc.getTypeIdentifier()).getIconURL());
			};
			public void run() {
				List<IApprovalDescriptor> descriptors = new ArrayList<IApprovalDescriptor>(getWorkingCopy().getWorkItem().getApprovals().getDescriptors());
				descriptors.remove(desc);
				// The dialog is prefilled with the descriptor's type, name and due date; on
				// anything but OK the descriptor is left unchanged.
				ApprovalsPart.NewApprovalDescriptorDialog dialog = new ApprovalsPart.NewApprovalDescriptorDialog(Display.getCurrent().getActiveShell(), null, true);
				dialog.setType(WorkItemApprovals.getType(desc.getTypeIdentifier()));
				dialog.setName(desc.getName());
				dialog.setDueDate(desc.getDueDate());
				if (dialog.open() != IDialogConstants.OK_ID)
					return;
				desc.setTypeIdentifier(dialog.getType().getIdentifier());
				desc.setName(dialog.getName());
				desc.setDueDate(dialog.getDueDate());
				// When the dialog asks to add approvers, a contributor selection dialog opens with
				// this descriptor's current approvers passed as its list argument.
				if (dialog.isAddApprover()) {
					List<IContributorHandle> approvers = new ArrayList<IContributorHandle>();
					List<IApproval> contents = getWorkingCopy().getWorkItem().getApprovals().getContents(desc);
					for(IApproval approval : contents) {
						approvers.add(approval.getApprover());
					}
					TeamContributorSelectionDialog tc = new TeamContributorSelectionDialog(Display.getCurrent().getActiveShell(), getWorkingCopy().getTeamRepository(), approvers, true);
					tc.setTitle(Messages.ApprovalQuickInformationEntry_ADD_APPROVERS); 
					tc.setShellTitle(Messages.ApprovalQuickInformationEntry_ADD_APPROVERS); 
					tc.setMessage(Messages.ApprovalQuickInformationEntry_SELECT_APPROVERS_MESSAGE);
					if (tc.open() == IDialogConstants.OK_ID) {
						IWorkItemClient workItemClient = (IWorkItemClient) getWorkingCopy().getTeamRepository().getClientLibrary(IWorkItemClient.class);
						try {
							// The adds are bracketed by begin/endCompoundWorkItemChange, with end
							// in finally so the bracket is closed even if creating or adding an
							// approval throws.
							workItemClient.getWorkItemWorkingCopyManager().beginCompoundWorkItemChange(getWorkingCopy().getWorkItem());
							for(IContributorHandle contributor : tc.getContributorResult()) {
								getWorkingCopy().getWorkItem().getApprovals().add(getWorkingCopy().getWorkItem().getApprovals().createApproval(desc, contributor));
							}
						} finally {
							workItemClient.getWorkItemWorkingCopyManager().endCompoundWorkItemChange(getWorkingCopy().getWorkItem());
						}
					}
				}
			};
		};
		final IAction addApprovalAction = new Action(Messages.ApprovalQuickInformationEntry_ADD) {
			public ImageDescriptor getImageDescriptor() {
				return ImagePool.USER;
			}
			public void run() {
				// Collects the descriptor's current approvers to pass to the selection dialog, the
				// same way the edit action does.
				List<IContributorHandle> filtered = new ArrayList<IContributorHandle>();
				for (IApproval app : getWorkingCopy().getWorkItem().getApprovals().getContents(desc)) {
					filtered.add(app.getApprover());
				}
				TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(Display.getCurrent().getActiveShell(), getWorkingCopy().getTeamRepository(), filtered, true);
				dialog.setTitle(Messages.ApprovalQuickInformationEntry_ADD_APPROVERS); 
				dialog.setShellTitle(Messages.ApprovalQuickInformationEntry_ADD_APPROVERS); 
				dialog.setMessage(Messages.ApprovalQuickInformationEntry_SELECT_APPROVERS_MESSAGE);
				if (dialog.open() == IDialogConstants.OK_ID) {
					IWorkItemClient workItemClient = (IWorkItemClient) getWorkingCopy().getTeamRepository().getClientLibrary(IWorkItemClient.class);
					try {
						// Each chosen contributor becomes a new approval for this descriptor
						// inside one compound change, closed in finally.
						workItemClient.getWorkItemWorkingCopyManager().beginCompoundWorkItemChange(getWorkingCopy().getWorkItem());
						for(IContributorHandle contributor : dialog.getContributorResult()) {
							getWorkingCopy().getWorkItem().getApprovals().add(getWorkingCopy().getWorkItem().getApprovals().createApproval(desc, contributor));
						}
					} finally {
						workItemClient.getWorkItemWorkingCopyManager().endCompoundWorkItemChange(getWorkingCopy().getWorkItem());
					}
				}
			};
		};
		final IAction removeApprovalDescriptorAction = new Action(Messages.ApprovalQuickInformationEntry_REMOVE_APPROVAL) {
			public ImageDescriptor getImageDescriptor() {
				return ImagePool.REMOVE;
			};
			public void run() {
				// Removes the descriptor from the working copy's approvals.
				getWorkingCopy().getWorkItem().getApprovals().remove(desc);
			};
		};
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// Fixed order: add, edit, remove, then the additions group.
				manager.add(addApprovalAction);
				manager.add(editApprovalAction);
				manager.add(removeApprovalDescriptorAction);
				manager.add(new Separator("additions"));  //$NON-NLS-1$
			}
		});
		getQuickInformationPart().getSite().registerContextMenu(getQuickInformationPart().getId(), menuMgr, selectionProvider);
		Menu menu = menuMgr.createContextMenu(control);
		control.setMenu(menu);
	}

	private void addApprovalDropTarget (final Control control, final IApprovalDescriptor desc) {
		// Accepts copy and link drops of the workbench's local selection, not data from other
		// applications.
		DropTarget target = new DropTarget(control, DND.DROP_COPY | DND.DROP_LINK);

		target.setTransfer(new Transfer[] {LocalSelectionTransfer.getTransfer()});

		target.addDropListener(new SubscriberUtil.SubscriberDropListener() {
			@Override
			public void dragEnter(DropTargetEvent event) {
				super.dragEnter(event);
				// Underlines a hyperlink target only when the base listener left the drop allowed.
				if (control instanceof Hyperlink && event.detail != DND.DROP_NONE)
					((Hyperlink) control).setUnderlined(true);
			}

			@Override
			public void drop(DropTargetEvent event) {
				// Each selected element is first converted from a URI reference where possible,
				// then item handles are taken directly and item references contribute their
				// referenced item; anything else is ignored.
				ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
				if (selection instanceof IStructuredSelection) {
					IApprovals approvals = getWorkingCopy().getWorkItem().getApprovals();
					// A copy of the descriptor's approvals that grows as approvers are added, so a
					// contributor dropped directly and also a member of a dropped team area gets
					// only one approval.
					List<IApproval> existing = new ArrayList<IApproval>(approvals.getContents(desc));

					IStructuredSelection ss = (IStructuredSelection)selection;
					List<IItemHandle> itemList = new ArrayList<IItemHandle>();
					for(Object e: ss.toList()) {
						// Convert URI references into item handles
						e = LinkHelper.convertURIReferenceToItemHandle(e, getWorkingCopy().getTeamRepository());
						if(e instanceof IItemHandle) {
							itemList.add((IItemHandle)e);
						}
						else if(e instanceof IReference) {
							IReference reference = (IReference) e;
							if(reference.isItemReference()) {
								IItemReference itemReference = (IItemReference) reference;
								itemList.add(itemReference.getReferencedItem());
							}
						}
					}
					for(IItemHandle handle: itemList) {
						if(handle instanceof IContributorHandle) {
							addApprover((IContributorHandle)handle, existing, approvals);
						} else if(handle instanceof ITeamArea) {
							for(IContributorHandle subs: ((ITeamArea)handle).getMembers()) {
								addApprover(subs, existing, approvals);
							}
						}
					}
				}
			}

			// Compares by item id, so a handle and a full contributor for the same person count as
			// the same approver.
			private void addApprover(IContributorHandle approver, List<IApproval> existing, IApprovals approvals) {
				boolean found = false;
				for (IApproval approval : existing) {
					if (approval.getApprover().sameItemId(approver)) {
						found = true;
						break;
					}
				}
				if (!found) {
					IApproval approval = approvals.createApproval(desc, approver);
					approvals.add(approval);
					existing.add(approval);
				}
			}

			@Override
			public void dragLeave(DropTargetEvent event) {
				super.dragLeave(event);
				if (control instanceof Hyperlink)
					((Hyperlink) control).setUnderlined(false);
			}

			// Gives the base drop listener this entry's working copy.
			@Override
			protected WorkItemWorkingCopy getWorkingCopy() {
				return ApprovalQuickInformationEntry.this.getWorkingCopy();
			}
		});
	}

	public void dispose() {
		// Set before cancelling so a job already past its background phase will not update the
		// part.
		fDisposed = true;
		if (fApprovalsJob != null)
			fApprovalsJob.cancel();
		if (getQuickInformationPart().getUIListener() != null) {
			getQuickInformationPart().getUIListener().removeListener(fWorkItemListener, IWorkItem.APPROVALS_PROPERTY);
			getQuickInformationPart().getUIListener().removeListener(fWorkItemListener, IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY);
		}
	}

	/**
	 * Requests a reflow only when the descriptor count differs from fSize; for example fSize 2 and
	 * a new descriptor give 3, so updateItems(true) runs and fSize becomes 3, while adding an
	 * approver to an existing descriptor keeps the count and runs updateItems(false).
	 */
	private void triggerUpdate() {
		int size = -1;
		if (getWorkingCopy().getWorkItem().getApprovals() != null)
			size = getWorkingCopy().getWorkItem().getApprovals().getDescriptors().size();
		if (fSize != size) {
			getQuickInformationPart().updateItems(true);
			fSize = size;
		} else
			getQuickInformationPart().updateItems(false);
	}

	/**
	 * Tooltip bound to one descriptor; mapElement returns it for any mouse position.
	 */
	private class ApprovalToolTipSupport extends TooltipSupport {
		private IApprovalDescriptor fDesc;
		public ApprovalToolTipSupport(Control control, IApprovalDescriptor descriptor) {
			super(control, true, true);
			fDesc = descriptor;
		}
		protected Object mapElement(int x, int y) {
			return fDesc;
		}
		/**
		 * Opens the part named by the "linkTarget" property, passing a null event to its listener.
		 */
		protected void openRequested(Object element) {
			IHyperlinkListener hyperlinkListener = getQuickInformationPart().getPartActivator((getConfigurationEntry().getProperty("linkTarget")));
			if (hyperlinkListener != null)
				hyperlinkListener.linkActivated(null);
		}

		/**
		 * Builds markup with the descriptor name, its cumulative state and the user's own state,
		 * then per state either a count and linked approver names when focused, or only counts;
		 * all plain text passes through XMLString to escape it.
		 */
		protected String getMarkup(Object element, boolean isFocus) {
			StringBuffer result = new StringBuffer();
			IApprovals app = getWorkingCopy().getWorkItem().getApprovals();
			Map<IApprovalState, List<IContributorHandle>> stateToApprovers = new HashMap<IApprovalState, List<IContributorHandle>>();

			IApproval currentUser = null;
			// Groups approvers by the state object returned for their state identifier and
			// remembers the user's own approval.
			for (IApproval a : app.getContents(fDesc)) {
				if (stateToApprovers.get(WorkItemApprovals.getState(a.getStateIdentifier())) == null)
					stateToApprovers.put(WorkItemApprovals.getState(a.getStateIdentifier()), new ArrayList<IContributorHandle>());

				stateToApprovers.get(WorkItemApprovals.getState(a.getStateIdentifier())).add(a.getApprover());
				if (a.getApprover().sameItemId(getWorkingCopy().getTeamRepository().loggedInContributor()))
					currentUser = a;
			}

			// The cumulative state here comes from the descriptor's stored identifier, while
			// createContent asks the approvals object for it.
			String stateName = WorkItemApprovals.getState(fDesc.getCumulativeStateIdentifier()).getDisplayName();
			result.append(NLS.bind("<b>{0}</b><br >{1}<b>{2}</b>",  //$NON-NLS-1$
					XMLString.createFromPlainText(fDesc.getName()).getXMLText(),
					XMLString.createFromPlainText(Messages.ApprovalQuickInformationEntry_CUMULATIVE_STATE).getXMLText(),
					XMLString.createFromPlainText(stateName).getXMLText()
			));

			if (currentUser != null) {
				result.append(NLS.bind("<br >{0}<b>{1}</b>",  //$NON-NLS-1$
						XMLString.createFromPlainText(Messages.ApprovalQuickInformationEntry_YOUR_STATE).getXMLText(), 
						XMLString.createFromPlainText(WorkItemApprovals.getState(currentUser.getStateIdentifier()).getDisplayName()).getXMLText()
				));
			}
			if (isFocus && getWorkingCopy() != null) {
				result.append("<ul>"); //$NON-NLS-1$
				for (IApprovalState state : WorkItemApprovals.getStates()) {
					// States with no approvers get an empty list so every state is listed with a
					// count of zero.
					if (stateToApprovers.get(state) == null)
						stateToApprovers.put(state, new ArrayList<IContributorHandle>());
					result.append(NLS.bind(Messages.ApprovalQuickInformationEntry_APPROVAL_NAME,
							XMLString.createFromPlainText(state.getDisplayName()).getXMLText(),
							stateToApprovers.get(state).size()
					));
					result.append("<ul>"); //$NON-NLS-1$
					for (IContributorHandle handle : stateToApprovers.get(state)) {
						// Only approvers already resolved into fApprovers get a list item;
						// unresolved ones still count in the state's total above.
						String name = Messages.ApprovalQuickInformationEntry_ERROR_RETRIEVING_NAME;
						if (fApprovers.get(handle.getItemId()) != null) {
							// The link targets the contributor's auditable URI in the work item's
							// origin repository.
							String uri = URIService.createAuditableURI((ITeamRepository) getWorkingCopy().getWorkItem().getOrigin(), fApprovers.get(handle.getItemId())).toString();
							name = fApprovers.get(handle.getItemId()).getName();
							if (fApprovers.get(handle.getItemId()).isArchived())
								name = name + Messages.ApprovalQuickInformationEntry_ARCHIVED;
							name = XMLString.createFromPlainText(name).getXMLText();
							result.append("<li><a href='" + uri + "'>" + name + "</a></li>");  //$NON-NLS-1$//$NON-NLS-2$
						}
					}
					result.append("</ul>"); //$NON-NLS-1$
					result.append("<br />"); //$NON-NLS-1$
				}
				result.append("</ul>"); //$NON-NLS-1$
			} else {
				result.append("<ul>"); //$NON-NLS-1$
				for (IApprovalState state : WorkItemApprovals.getStates()) {
					if (stateToApprovers.get(state) == null)
						stateToApprovers.put(state, new ArrayList<IContributorHandle>());
					result.append("<li>").append(NLS.bind(Messages.ApprovalQuickInformationEntry_N_APPROVALS, stateToApprovers.get(state).size(), XMLString.createFromPlainText(state.getDisplayName()).getXMLText())).append("</li>");  //$NON-NLS-1$//$NON-NLS-2$
				}
				result.append("</ul>"); //$NON-NLS-1$
			}
			return result.toString();
		}
	}

	/**
	 * True when any approver across all descriptors has not yet been resolved into fApprovers.
	 */
	private boolean updateNeeded() {
		for (IApproval a : getWorkingCopy().getWorkItem().getApprovals().getContents()) {
			if (!fApprovers.containsKey(a.getApprover().getItemId())) {
				return true;
			}
		}
		return false;
	}

	private class WorkItemListener implements IWorkItemListener {
		public void workItemAttributeChanged(WorkItemChangeEvent event) {
			// Ignores events for other work items.
			if (!event.affects(getWorkingCopy().getWorkItem()))
				return;
			// An approvals change with an unresolved approver reschedules the resolve job, which
			// updates the part when done; otherwise the part is updated right away.
			if (event.affects(IWorkItem.APPROVALS_PROPERTY)) {
				if (updateNeeded()) {
					updateApprovals();
				} else {
					triggerUpdate();
				}
			}
			// Descriptor changes always update the part; triggerUpdate decides whether a reflow is
			// needed.
			if (event.affects(IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY)) {
				triggerUpdate();
			}
		}

		public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
		}
	}

	/**
	 * Resolves approver names off the UI thread, then updates the part from the UI thread.
	 */
	private class ApprovalsJob extends UIUpdaterJob {
		public ApprovalsJob(String name) {
			super(name);
		}

		public IStatus runInBackground(IProgressMonitor monitor) {
			if (getWorkingCopy() != null) {
				// Resolves all approvers of all descriptors in one call using the default
				// contributor profile.
				IAuditableClient auditableClient = (IAuditableClient) ((ITeamRepository) getWorkingCopy().getWorkItem().getOrigin()).getClientLibrary(IAuditableClient.class);
				try {
					List<IContributorHandle> toResolve = new ArrayList<IContributorHandle>();
					for(IApproval a : getWorkingCopy().getWorkItem().getApprovals().getContents()) {
						toResolve.add(a.getApprover());
					}
					List<IContributor> resolved = auditableClient.resolveAuditables(toResolve, ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
					synchronized (fALock) {
						fApprovers =  new HashMap<UUID, IContributor>();
						for (IContributor contrib : resolved) {
							// Handles that did not resolve come back as null and are skipped, so
							// those approvers stay out of the map.
							if (contrib == null) {
								continue;
							}
							fApprovers.put(contrib.getItemId(), contrib);
						}
					}
				} catch (TeamRepositoryException e) {
					// On failure the error is logged and fApprovers keeps its previous contents.
					WorkItemIDEUIPlugin.getDefault().log(Messages.ApprovalQuickInformationEntry_ERROR_RESOLVING_SUBSCRIBERS, e);
				}
			}
			return super.runInBackground(monitor);
		}

		public IStatus runInUI(IProgressMonitor monitor) {
			// After dispose the part is not touched and the job reports cancellation.
			if (fDisposed)
				return Status.CANCEL_STATUS;
			triggerUpdate();
			return Status.OK_STATUS;
		}
	}
}
