// Stand-in for the team platform's service provider client (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.client;

public interface IServiceProviderClient {

	/** The project area (in another repository) that the project link connects to, or null. */
	com.ibm.team.process.common.IProjectAreaHandle findRepositoryConnection(com.ibm.team.process.common.IProjectLink projectLink, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;
}
