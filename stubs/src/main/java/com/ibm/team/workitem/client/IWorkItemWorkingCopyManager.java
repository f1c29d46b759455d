// Stand-in for the team platform's work item working copy manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IWorkItemWorkingCopyManager {

	/** Makes (or counts another user of) the working copy of a stored work item. */
	void connect(IWorkItemHandle workItem, ItemProfile<?> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** A working copy of a new work item of the type; its handle is the new work item. */
	IWorkItemHandle connectNew(IWorkItemType type, IProgressMonitor monitor) throws TeamRepositoryException;

	WorkItemWorkingCopy getWorkingCopy(IWorkItemHandle workItem);

	void disconnect(IWorkItemHandle workItem);

	/** Saves the working copies together; the status is an error when one of them could not be saved. */
	IDetailedStatus save(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Connects to the working copy only if one exists already; true when it did. */
	boolean connectLocal(IWorkItemHandle workItem, ItemProfile<?> profile);

	/** Replaces the working copy's work item by the current stored state (changes are lost). */
	void refreshWithCurrent(IWorkItemHandle workItem, IProgressMonitor monitor) throws TeamRepositoryException;

	void dispose();

	/**
	 * Starts a group of changes to the work item that listeners may take as one. The stand-in's
	 * working copies tell of each value set as it is set, so there is nothing to hold back; a list
	 * value changed in place is told when the group ends.
	 */
	default void beginCompoundWorkItemChange(com.ibm.team.workitem.common.model.IWorkItem workItem) {
	}

	/** Ends a group of changes started by beginCompoundWorkItemChange. */
	default void endCompoundWorkItemChange(com.ibm.team.workitem.common.model.IWorkItem workItem) {
	}

	/** Replaces the working copy's work item by the current stored state; a failure is logged. */
	default void refresh(com.ibm.team.workitem.common.model.IWorkItem workItem) {
		try {
			refreshWithCurrent(workItem, null);
		} catch (TeamRepositoryException e) {
			org.eclipse.core.runtime.ILog.of(IWorkItemWorkingCopyManager.class).error(e.getMessage(), e);
		}
	}

	/** Reads the links again after a global configuration changed; the stand-in has no global configurations, so the links stay. */
	default void refreshLinksForGlobalConfigurationChange(IWorkItemHandle workItem) {
	}
}
