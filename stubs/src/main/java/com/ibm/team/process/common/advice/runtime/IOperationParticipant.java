// Stand-in for the team platform's operation participant (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common.advice.runtime;

/** Runs after a process operation succeeded, configured by an element of the process configuration. */
public interface IOperationParticipant {

	void run(com.ibm.team.process.common.advice.AdvisableOperation operation, com.ibm.team.process.common.IProcessConfigurationElement element, IParticipantInfoCollector collector, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;
}
