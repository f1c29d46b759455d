// Stand-in for the team platform's work item client (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IWorkItemClient extends com.ibm.team.workitem.common.IWorkItemCommon {

	/** The working copy manager shared by the UI of this repository. */
	IWorkItemWorkingCopyManager getWorkItemWorkingCopyManager();

	<T> T resolveWorkItem(IWorkItemHandle handle, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Deletes the work items; one status per item, an error for an item that could not be deleted. */
	List<IDetailedStatus> deleteWorkItems(List<IWorkItemHandle> workItems, IProgressMonitor monitor) throws TeamRepositoryException;

	/** A working copy manager of its own (e.g. one per editor), apart from the shared one. */
	IWorkItemWorkingCopyManager createWorkingCopyManager(String name, boolean ui);

	<T extends ILiteral> IEnumeration<T> findCachedEnumeration(IAttribute attribute);

	<T extends ILiteral> IEnumeration<T> findCachedEnumeration(IProjectAreaHandle projectArea, String enumerationTypeId);

	void addWorkItemListener(IWorkItemListener listener);

	void removeWorkItemListener(IWorkItemListener listener);
}
