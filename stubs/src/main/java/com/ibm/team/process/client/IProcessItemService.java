// Stand-in for the team platform's process item service (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.client;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IProcessItemService {

	IClientProcess getClientProcess(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The manager of the working copies of process areas. */
	com.ibm.team.process.client.workingcopies.IWorkingCopyManager getWorkingCopyManager();

	/** The development lines of the project area and all their iterations (at any depth). */
	java.util.List<?> fetchCompleteIterationStructure(com.ibm.team.process.common.IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;
}
