// Stand-in for the team platform's value set provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal;

public class ValueSetProvider {

	// Stand-in: offers the values of an attribute: the values its type allows (the attribute's own
	// value set: enumeration literals, contributors, categories, iterations, ...) and its null value.

	public java.util.List<Object> getValueSet(com.ibm.team.workitem.common.model.IAttribute attribute, com.ibm.team.workitem.common.model.IWorkItem workItem,
			com.ibm.team.workitem.common.IWorkItemCommon workItemCommon, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		Object[] values = attribute.getValueSet(workItemCommon.getAuditableCommon(), workItem, monitor);
		return values == null ? new java.util.ArrayList<Object>() : new java.util.ArrayList<Object>(java.util.Arrays.asList(values));
	}

	public Object getNullValue(com.ibm.team.workitem.common.model.IAttribute attribute, com.ibm.team.workitem.common.model.IWorkItem workItem,
			com.ibm.team.workitem.common.IWorkItemCommon workItemCommon, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		return attribute.getNullValue(workItemCommon.getAuditableCommon(), monitor);
	}
}
