// Stand-in for the team platform's work item client (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal;

import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;

public class WorkItemClient extends com.ibm.team.workitem.common.internal.WorkItemCommon implements com.ibm.team.workitem.client.IWorkItemClient {

	// Stand-in: the work item client of the in-memory repository (see WorkItemCommon, WorkItemWorkingCopyManager).
	private final WorkItemWorkingCopyManager fWorkingCopyManager;

	public WorkItemClient(TeamRepository repository) {
		super(repository);
		fWorkingCopyManager = new WorkItemWorkingCopyManager(repository);
	}

	public IWorkItemWorkingCopyManager getWorkItemWorkingCopyManager() {
		return fWorkingCopyManager;
	}

	@SuppressWarnings("unchecked")
	public <T> T resolveWorkItem(IWorkItemHandle handle, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		return (T) fRepository.store().fetch(handle);
	}

	public List<com.ibm.team.workitem.client.IDetailedStatus> deleteWorkItems(List<IWorkItemHandle> workItems, IProgressMonitor monitor) throws TeamRepositoryException {
		List<com.ibm.team.workitem.client.IDetailedStatus> result = new java.util.ArrayList<com.ibm.team.workitem.client.IDetailedStatus>();
		for (IWorkItemHandle workItem : workItems) {
			try {
				fRepository.store().delete(workItem);
				result.add(new com.ibm.team.workitem.client.DetailedStatus(org.eclipse.core.runtime.IStatus.OK, "team.platform.stubs", 0, "", null)); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (com.ibm.team.repository.common.ItemNotFoundException e) {
				result.add(com.ibm.team.workitem.client.DetailedStatus.createFromException(e.getMessage(), e));
			}
		}
		return result;
	}

	public IWorkItemWorkingCopyManager createWorkingCopyManager(String name, boolean ui) {
		return new WorkItemWorkingCopyManager(fRepository);
	}

	public <T extends ILiteral> IEnumeration<T> findCachedEnumeration(IAttribute attribute) {
		return findCachedEnumeration(attribute.getProjectArea(), attribute.getAttributeType());
	}

	public <T extends ILiteral> IEnumeration<T> findCachedEnumeration(IProjectAreaHandle projectArea, String enumerationTypeId) {
		try {
			return enumeration(projectArea, enumerationTypeId);
		} catch (TeamRepositoryException e) {
			return null;
		}
	}

	private final List<IWorkItemListener> fWorkItemListeners = new CopyOnWriteArrayList<IWorkItemListener>();

	public void addWorkItemListener(IWorkItemListener listener) {
		fWorkItemListeners.add(listener);
	}

	public void removeWorkItemListener(IWorkItemListener listener) {
		fWorkItemListeners.remove(listener);
	}

	/** Tells the work item listeners (called by the working copies when their work items change). */
	public void fireAttributeChanged(WorkItemChangeEvent event) {
		for (IWorkItemListener listener : fWorkItemListeners)
			listener.workItemAttributeChanged(event);
	}

	/** The enumeration with the given id in the project area's specification, or null. */
	public <T extends ILiteral> IEnumeration<T> internalResolveEnumeration(IProjectAreaHandle projectArea, String enumerationTypeId, IProgressMonitor monitor) throws TeamRepositoryException {
		return enumeration(projectArea, enumerationTypeId);
	}
}
