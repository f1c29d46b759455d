// Stand-in for the team platform's value set provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal;

public class ValueSetProvider {

	// Stand-in: offers the values of an attribute: the values its type allows (the attribute's own
	// value set: enumeration literals, contributors, categories, iterations, ...) and its null value.

	public java.util.List<Object> getValueSet(com.ibm.team.workitem.common.model.IAttribute attribute, com.ibm.team.workitem.common.model.IWorkItem workItem,
			com.ibm.team.workitem.common.IWorkItemCommon workItemCommon, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		// the work item types of the project area, or the literals of the attribute's enumeration (archived ones aside)
		if (com.ibm.team.workitem.common.model.IWorkItem.TYPE_PROPERTY.equals(attribute.getIdentifier())) {
			java.util.List<Object> types = new java.util.ArrayList<Object>();
			for (com.ibm.team.workitem.common.model.IWorkItemType type : workItemCommon.findWorkItemTypes(attribute.getProjectArea(), monitor))
				if (!type.isArchived())
					types.add(type);
			return types;
		}
		com.ibm.team.workitem.common.model.IEnumeration<?> enumeration = workItemCommon.resolveEnumeration(attribute, monitor);
		if (enumeration != null)
			return new java.util.ArrayList<Object>(enumeration.getEnumerationLiterals());
		Object[] values = attribute.getValueSet(workItemCommon.getAuditableCommon(), workItem, monitor);
		return values == null ? new java.util.ArrayList<Object>() : new java.util.ArrayList<Object>(java.util.Arrays.asList(values));
	}

	public Object getNullValue(com.ibm.team.workitem.common.model.IAttribute attribute, com.ibm.team.workitem.common.model.IWorkItem workItem,
			com.ibm.team.workitem.common.IWorkItemCommon workItemCommon, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		Object nullValue = attribute.getNullValue(workItemCommon.getAuditableCommon(), monitor);
		com.ibm.team.workitem.common.model.IEnumeration<?> enumeration = nullValue instanceof com.ibm.team.workitem.common.model.Identifier ? workItemCommon.resolveEnumeration(attribute, monitor) : null;
		Object literal = enumeration == null ? null : enumeration.findEnumerationLiteral((com.ibm.team.workitem.common.model.Identifier<? extends com.ibm.team.workitem.common.model.ILiteral>) nullValue, true);
		return literal != null ? literal : nullValue; // an enumeration's null literal itself
	}
}
