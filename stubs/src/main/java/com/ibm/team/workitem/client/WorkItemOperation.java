// Stand-in for the team platform's work item operation (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A change to work items: connects working copies (of existing work items, or of a new one of a
 * type) in the repository's shared working copy manager, lets execute change them, then commit
 * saves them (subclasses may commit otherwise) and disconnects.
 */
public abstract class WorkItemOperation {

	private final String fName;
	private final ItemProfile<?> fProfile;

	public WorkItemOperation(String name, ItemProfile<?> profile) {
		fName = name;
		fProfile = profile;
	}

	public String getName() {
		return fName;
	}

	/** Changes the working copies; by default each one through execute(WorkItemWorkingCopy, ...). */
	protected void execute(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
		for (WorkItemWorkingCopy workingCopy : workingCopies)
			execute(workingCopy, monitor);
	}

	protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
	}

	/** Saves the working copies; a failed save throws. */
	protected void commit(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
		for (WorkItemWorkingCopy workingCopy : workingCopies) {
			IDetailedStatus status = workingCopy.save(monitor);
			if (status.getSeverity() == IStatus.ERROR)
				throw new TeamRepositoryException(status.getMessage());
		}
	}

	/** Runs on existing work items (all of one repository). */
	public void run(IWorkItemHandle[] workItems, IProgressMonitor monitor) throws TeamRepositoryException {
		if (workItems.length == 0)
			return;
		IWorkItemWorkingCopyManager manager = manager((ITeamRepository) workItems[0].getOrigin());
		List<IWorkItemHandle> connected = new ArrayList<IWorkItemHandle>();
		try {
			List<WorkItemWorkingCopy> copies = new ArrayList<WorkItemWorkingCopy>();
			for (IWorkItemHandle workItem : workItems) {
				manager.connect(workItem, fProfile, monitor);
				connected.add(workItem);
				copies.add(manager.getWorkingCopy(workItem));
			}
			WorkItemWorkingCopy[] array = copies.toArray(new WorkItemWorkingCopy[copies.size()]);
			execute(array, monitor);
			commit(array, monitor);
		} finally {
			for (IWorkItemHandle workItem : connected)
				manager.disconnect(workItem);
		}
	}

	public void run(IWorkItemHandle workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		run(new IWorkItemHandle[] { workItem }, monitor);
	}

	/**
	 * Runs on a new work item of the type (in the type's project area); the new work item. When
	 * commit did not save it, its working copy stays connected in the repository's shared working
	 * copy manager, for the work item editor to open.
	 */
	public IWorkItemHandle run(IWorkItemType type, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemWorkingCopyManager manager = manager((ITeamRepository) type.getProjectArea().getOrigin());
		IWorkItemHandle workItem = manager.connectNew(type, monitor);
		boolean keep = false;
		try {
			WorkItemWorkingCopy[] array = { manager.getWorkingCopy(workItem) };
			execute(array, monitor);
			commit(array, monitor);
			keep = array[0].getWorkItem().isNewItem();
			return array[0].getWorkItem();
		} finally {
			if (!keep)
				manager.disconnect(workItem);
		}
	}

	/** Runs in a background job; failures are shown as the job's result. */
	public Job runInJob(final IWorkItemHandle... workItems) {
		return schedule(new Runner() {
			public void run(IProgressMonitor monitor) throws TeamRepositoryException {
				WorkItemOperation.this.run(workItems, monitor);
			}
		});
	}

	public Job runInJob(final IWorkItemType type) {
		return schedule(new Runner() {
			public void run(IProgressMonitor monitor) throws TeamRepositoryException {
				WorkItemOperation.this.run(type, monitor);
			}
		});
	}

	private interface Runner {
		void run(IProgressMonitor monitor) throws TeamRepositoryException;
	}

	private Job schedule(final Runner runner) {
		Job job = new Job(fName) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					runner.run(monitor);
					return Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "team.platform.stubs", e.getMessage(), e); //$NON-NLS-1$
				}
			}
		};
		job.setUser(true);
		job.schedule();
		return job;
	}

	private static IWorkItemWorkingCopyManager manager(ITeamRepository repository) {
		return ((IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class)).getWorkItemWorkingCopyManager();
	}
}
