// Stand-in for the team platform's auditable common (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ItemProfile;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IAuditableCommon {

	<T> T resolveAuditable(IAuditableHandle handle, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	<T> List<T> resolveAuditables(List<? extends IAuditableHandle> handles, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	String getPublicRepositoryURI();

	/** The development line of a team area, or of its project area when the team area has none. */
	IDevelopmentLine getDevelopmentLine(ITeamAreaHandle teamArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Resolves the handles the user may read; the stand-in server keeps no read permissions, so all of them. */
	default <T> List<T> resolveAuditablesPermissionAware(List<? extends IAuditableHandle> handles, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		return resolveAuditables(handles, profile, monitor);
	}

	/** The process that governs the process area. */
	IAuditableCommonProcess getProcess(com.ibm.team.process.common.IProcessAreaHandle processArea, IProgressMonitor monitor) throws TeamRepositoryException;
}
