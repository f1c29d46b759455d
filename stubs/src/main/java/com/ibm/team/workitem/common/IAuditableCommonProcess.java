// Stand-in for the team platform's auditable common process (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common;

public interface IAuditableCommonProcess {

	/** The roles defined for the process area. */
	java.util.List<com.ibm.team.process.common.IRole> getRoles(com.ibm.team.process.common.IProcessArea processArea, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;
}
