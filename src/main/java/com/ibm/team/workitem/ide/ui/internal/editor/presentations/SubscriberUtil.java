/*
 * Adds subscribers to a work item in two ways: a drop listener that accepts contributors and team
 * areas dragged through LocalSelectionTransfer, and an action that picks contributors in a
 * TeamContributorSelectionDialog. Both add to the subscriptions of the working copy's work item; a
 * dropped team area contributes each of its members, and the action groups its adds in one
 * compound work item change.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.ISubscriptions;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.editor.links.LinkHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.jface.util.LocalSelectionTransfer;

public class SubscriberUtil {

	/**
	 * Subclasses supply the working copy; validateDrop runs on drag enter, operation change and
	 * drop accept, and drop does the adding.
	 */
	public abstract static class SubscriberDropListener extends DropTargetAdapter {

		protected abstract WorkItemWorkingCopy getWorkingCopy();
		
		public void dragEnter(DropTargetEvent event) {
			validateDrop(event);
		}

		public void dragOperationChanged(DropTargetEvent event) {
			validateDrop(event);
		}

		public void dropAccept(DropTargetEvent event) {
			validateDrop(event);
		}

		public void drop(DropTargetEvent event) {
			// Each selected element first goes through LinkHelper conversion against the working
			// copy's repository, then plain item handles and the targets of item references are
			// collected.
			ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
			if(selection instanceof IStructuredSelection) {
				IStructuredSelection sel = (IStructuredSelection)selection;
				List<IItemHandle> itemList = new ArrayList<IItemHandle>();
				if(sel != null) {
					for (Object e : sel.toList()) {
						e = LinkHelper.convertURIReferenceToItemHandle(e, getWorkingCopy().getTeamRepository());
						if (e instanceof IItemHandle) {
							itemList.add((IItemHandle) e);
						} else if (e instanceof IReference) {
							if (((IReference)e).isItemReference()) {
								itemList.add(((IItemReference)e).getReferencedItem());
							}
						}
					}
				}

				ISubscriptions subscriptions = getWorkingCopy().getWorkItem().getSubscriptions();
				// Contributors are added directly and team areas expand to their members; any
				// other handle type is skipped.
				for (IItemHandle handle : itemList) {
					if (handle instanceof IContributorHandle) {
						subscriptions.add((IContributorHandle)handle);
					} else if (handle instanceof ITeamArea) {
						for (IContributorHandle subs : ((ITeamArea)handle).getMembers())
							subscriptions.add(subs);
					}
				}
			}
		}

		/**
		 * Starts from DROP_NONE and stays there unless the transfer type is supported, the
		 * selection is structured and every element is a contributor or team area, directly or
		 * through an item reference, whose origin is the same repository object as the working
		 * copy's. An empty structured selection passes the loop.
		 */
		private void validateDrop(DropTargetEvent event) {
			event.detail = DND.DROP_NONE;
			if (!LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType)) {
	             return;
	        }
	        ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
	        if(selection instanceof IStructuredSelection) {
	        	IStructuredSelection structuredSelection = (IStructuredSelection)selection;
	        	for (Object e : structuredSelection.toList())
	        		if ((e instanceof IContributorHandle || e instanceof ITeamArea) && ((IItemHandle)e).getOrigin() == getWorkingCopy().getTeamRepository())
	        			continue;
	        		else if (e instanceof IReference && ((IReference)e).isItemReference() 
	        				&& (((IItemReference)e).getReferencedItem() instanceof IContributorHandle || ((IItemReference)e).getReferencedItem() instanceof ITeamArea) 
	        				&& ((IItemReference)e).getReferencedItem().getOrigin() == getWorkingCopy().getTeamRepository())
	        			continue;
	        		else {
	        			event.detail = DND.DROP_NONE;
		        		return;
	        		}
				// Link is preferred over copy: operations LINK|COPY give LINK, COPY|MOVE give
				// COPY, and MOVE alone leaves DROP_NONE.
				if ((event.operations & DND.DROP_LINK) != 0)
					event.detail = DND.DROP_LINK;
				else if ((event.operations & DND.DROP_COPY) != 0) {
					event.detail = DND.DROP_COPY;
				}
	        }
		}
	}
	
	
	public static class AddSubscriberAction extends Action {
		private WorkItemWorkingCopy fWorkingCopy;

		public AddSubscriberAction(WorkItemWorkingCopy workingCopy, String text) {
			super(text, ImagePool.SUBSCRIPTION);
			fWorkingCopy = workingCopy;
		}

		@Override
		public void run() {
			// Without a working copy the action does nothing and no dialog opens.
			if (fWorkingCopy == null)
				return;
			
			IWorkItem workItem = fWorkingCopy.getWorkItem();

			ITeamRepository teamRepository = (ITeamRepository) workItem.getOrigin();
			@SuppressWarnings("unchecked")
			ItemHandleAwareHashSet<IContributorHandle> filtered = new ItemHandleAwareHashSet<IContributorHandle>(Arrays.asList(workItem.getSubscriptions().getContents()));

			TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(Display.getCurrent().getActiveShell(),
					teamRepository, filtered.toList(), true);

			dialog.setTitle(Messages.SubscribersPart_ADD_SUBSCRIBERS); 
			dialog.setShellTitle(Messages.SubscribersPart_ADD_SUBSCRIBERS); 
			dialog.setMessage(Messages.SubscriberUtil_SELECT_SUBSCRIBERS_MESSAGE);

			if (dialog.open() == Window.OK) {
				Object[] results = dialog.getResult();
				// The client library comes from the work item's own origin repository, the same
				// one given to the dialog.
				IWorkItemClient workItemClient = (IWorkItemClient)teamRepository.getClientLibrary(IWorkItemClient.class);

				try {
					// Brackets the adds in one compound change; the finally block ends it even if
					// an add throws, so begin and end calls always pair up.
					workItemClient.getWorkItemWorkingCopyManager().beginCompoundWorkItemChange(workItem);
					for (Object contributor : results) {
						// Each dialog result is cast to IContributorHandle and added in the order
						// returned.
						workItem.getSubscriptions().add((IContributorHandle)contributor);
					}
				} finally {
					workItemClient.getWorkItemWorkingCopyManager().endCompoundWorkItemChange(workItem);
				}
			}
		}
	}

	
}
