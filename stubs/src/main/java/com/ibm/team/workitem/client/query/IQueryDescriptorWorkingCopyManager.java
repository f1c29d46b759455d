// Stand-in for the team platform's query descriptor working copy manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.query;

import org.eclipse.core.runtime.IProgressMonitor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

public interface IQueryDescriptorWorkingCopyManager {

	/** Makes (or shares) the working copy of the query; each connect needs a disconnect. */
	void connect(IQueryDescriptorHandle query, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The working copy of a connected query, or null. */
	IQueryDescriptorWorkingCopy getWorkingCopy(IQueryDescriptorHandle query);

	void disconnect(IQueryDescriptorHandle query);
}
