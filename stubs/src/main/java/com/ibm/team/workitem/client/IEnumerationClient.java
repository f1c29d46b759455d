// Stand-in for the team platform's enumeration client (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public interface IEnumerationClient {

	/** The enumerations stored in the repository for the project area (not those of its process). */
	com.ibm.team.workitem.common.internal.enumeration.Enumeration[] resolveEnumerations(com.ibm.team.process.common.IProjectAreaHandle projectArea,
			org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;

	/** Stores the enumeration; it replaces the stored enumeration with the same id of its project area. */
	void save(com.ibm.team.workitem.common.internal.enumeration.Enumeration enumeration, org.eclipse.core.runtime.IProgressMonitor monitor)
			throws com.ibm.team.repository.common.TeamRepositoryException;

	void delete(com.ibm.team.workitem.common.internal.enumeration.Enumeration enumeration, org.eclipse.core.runtime.IProgressMonitor monitor)
			throws com.ibm.team.repository.common.TeamRepositoryException;
}
