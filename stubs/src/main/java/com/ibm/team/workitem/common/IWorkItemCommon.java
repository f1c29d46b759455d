// Stand-in for the team platform's work item common (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common;

import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IWorkItemCommon {

	IAuditableCommon getAuditableCommon();

	/** The attributes of the project area (the stored IAttribute items). */
	List<IAttribute> findAttributes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	List<IAttributeHandle> findBuiltInAttributes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	IAttribute findAttribute(IProjectAreaHandle projectArea, String identifier, IProgressMonitor monitor) throws TeamRepositoryException;

	List<IWorkItemType> findWorkItemTypes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	IWorkItemType findWorkItemType(IProjectAreaHandle projectArea, String identifier, IProgressMonitor monitor) throws TeamRepositoryException;

	IWorkItemType findCachedWorkItemType(IProjectAreaHandle projectArea, String identifier);

	IWorkflowInfo findWorkflowInfo(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The team area that owns the work item's category, or its project area. */
	IProcessAreaHandle findProcessArea(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The category path without the leading and trailing slash, e.g. "Core/UI". */
	String resolveHierarchicalName(ICategoryHandle category, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The enumeration of the attribute's type (enumerations data of the process specification), or null. */
	<T extends ILiteral> IEnumeration<T> resolveEnumeration(IAttribute attribute, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The work item settings of the process configurations that are not attributes or types. */
	interface WorkItemConfiguration {
		/**
		 * The work item types bound to the OSLC resource type (e.g. a change request) in the
		 * project area's process (none here; WorkItemCommon reads them from the process configuration).
		 */
		String[] getAllOSLCTypeBinding(IProjectAreaHandle projectArea, String oslcType, IProgressMonitor monitor) throws TeamRepositoryException;
	}

	default WorkItemConfiguration getWorkItemConfiguration() {
		return (projectArea, oslcType, monitor) -> new String[0];
	}
}
