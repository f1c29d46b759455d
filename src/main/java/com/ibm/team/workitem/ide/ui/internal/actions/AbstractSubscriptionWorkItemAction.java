/*
 * Object action delegate that groups the selected work item handles by the repository they came
 * from and runs one work item operation per repository to change their subscriptions.
 * selectionChanged stores the selection that run reads later. run skips non-structured selections,
 * elements that are not work item handles, and handles whose origin is not a team repository. Each
 * operation loads only the subscriptions property and passes the working copies to
 * editSubscriptionToRepo. That method reports progress and hands each work item to the abstract
 * editSubscriptionToWorkItem that subclasses implement.
 */
package com.ibm.team.workitem.ide.ui.internal.actions;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.ISubscriptions;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractSubscriptionWorkItemAction implements IObjectActionDelegate {

    private ISelection fSelection;

    /**
     * Edits the subscriptions of the selected work items
     */
    public void run(IAction action) {
    	
    	// Sort selection into lists per repository
    	
    	Map<ITeamRepository,List<IWorkItemHandle>> items = new HashMap<ITeamRepository,List<IWorkItemHandle>>();
    	
    	// A null or non-structured selection ends the action without any work.
    	if(!(this.fSelection instanceof IStructuredSelection)) {
    		return;
    	}
    	
    	List list = ((IStructuredSelection) this.fSelection).toList();
    	
    	for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			
			if(!(object instanceof IWorkItemHandle)) {
				continue;
			}
			Object origin = ((IWorkItemHandle) object).getOrigin();
			if(!(origin instanceof ITeamRepository)) {
				continue;
			}
			// Groups handles by origin: three handles from repository A and one from B give two
			// entries, A with three and B with one, so two operations run later.
			List<IWorkItemHandle> itemsPerRepository = items.get((ITeamRepository)origin);
			if(itemsPerRepository == null) {
				itemsPerRepository = new ArrayList<IWorkItemHandle>();
				items.put((ITeamRepository)origin,itemsPerRepository);
			}
			itemsPerRepository.add(((IWorkItemHandle)object));
		}
    	
    	// When no element passed the filters, no operation is started.
    	if(items.isEmpty()) {
    		// No WorkItems found in selection
    		return;
    	}
    	
    	editSubscriptions(items);

	}

	protected void editSubscriptions(Map<ITeamRepository, List<IWorkItemHandle>> items) {
		// The profile loads only the subscriptions property, which is the only property the
		// callback reads.
		ItemProfile<IWorkItem> profile = ItemProfile.<IWorkItem>createProfile(IWorkItem.ITEM_TYPE, new String[]{IWorkItem.SUBSCRIPTIONS_PROPERTY});
    	for (Iterator iterator = items.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<ITeamRepository,List<IWorkItemHandle>> entry = (Map.Entry<ITeamRepository,List<IWorkItemHandle>>) iterator.next();
			// Final so the anonymous operation's execute callback can pass it on to
			// editSubscriptionToRepo.
			final ITeamRepository repository = entry.getKey();
			final WorkItemOperation workItemOperation = new WorkItemOperation(Messages.AbstractSubscriptionWorkItemAction_SUBSCRIBE_TO_WORKITEMS,profile) {
	            protected void execute(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
					editSubscriptionToRepo(repository, workingCopies, monitor);
	            }
	        };
	        List<IWorkItemHandle> workItems = entry.getValue();
	        // Each repository's handles go, as an array, to their own operation, which is run as a
	        // job.
	        workItemOperation.runInJob(workItems.toArray(new IWorkItemHandle[workItems.size()]));
		}
    	
	}

	protected void editSubscriptionToRepo(ITeamRepository repo,
			WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) {
		// One unit of work per working copy, so progress runs from 0 to workingCopies.length.
		monitor.beginTask(Messages.AbstractSubscriptionWorkItemAction_ADJUSTING_WORK_ITEMS_TASK_NAME, workingCopies.length);
		for (WorkItemWorkingCopy workItemWorkingCopy : workingCopies) {
			ISubscriptions subscriptions = workItemWorkingCopy.getWorkItem().getSubscriptions();
			editSubscriptionToWorkItem(workItemWorkingCopy.getWorkItem(), subscriptions);
			monitor.worked(1);
		}
		monitor.done();
	}

	/**
	 * Subclasses change the given subscriptions of one work item; this is called once for each
	 * working copy inside the operation.
	 */
	protected abstract boolean editSubscriptionToWorkItem(IWorkItem workItem, ISubscriptions subscriptions);

	public void selectionChanged(IAction action, ISelection selection) {
        this.fSelection = selection;
    }

    /**
     * The target part is not needed by this action.
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

}
