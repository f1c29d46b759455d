// Stand-in for the team platform's client process (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.client;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IRole;
import com.ibm.team.repository.common.TeamRepositoryException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IClientProcess {

	/** The configuration data with the id in the project area's process specification, or null. */
	IProcessConfigurationData getProjectConfigurationData(String configurationDataId, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The roles the process specification defines. */
	IRole[] getRoles(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException;
}
