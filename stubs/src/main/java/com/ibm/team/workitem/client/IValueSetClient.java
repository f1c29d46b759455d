// Stand-in for the team platform's value set client (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public interface IValueSetClient {

	/**
	 * The values of the attribute (for the work item, which may be null) whose ids or labels contain
	 * the filter (ignoring case); all for an empty filter.
	 */
	com.ibm.team.workitem.common.internal.valueset.rcp.dto.ValueSetDTO getFilteredValueSet(com.ibm.team.workitem.common.model.IWorkItem workItem, com.ibm.team.process.common.IProjectAreaHandle projectArea,
			String attributeId, String filter, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;

	/**
	 * Runs the HTTP filtered value set provider of the configuration (not saved yet) for the work
	 * item (may be null) and the filter, and tells what it did.
	 */
	ValueProviderTestResult testHttpFilteredValueSetProvider(com.ibm.team.workitem.common.model.IWorkItem workItem, com.ibm.team.process.common.IProjectAreaHandle projectArea, String filter,
			com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration configuration, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;
}
