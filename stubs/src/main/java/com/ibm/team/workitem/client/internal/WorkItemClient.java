// Stand-in for the team platform's work item client (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal;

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

	public void deleteWorkItems(List<IWorkItemHandle> workItems, IProgressMonitor monitor) throws TeamRepositoryException {
		for (IWorkItemHandle workItem : workItems)
			fRepository.store().delete(workItem);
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
}
