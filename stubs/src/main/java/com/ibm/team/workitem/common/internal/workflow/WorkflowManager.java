// Stand-in for the team platform's workflow manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.workflow;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import team.platform.stubs.internal.ProcessConfiguration;
import team.platform.stubs.internal.WorkflowInfo;

public class WorkflowManager {

	// Stand-in: the workflows of a project area's process configuration (workflow and workflowBinding data).
	private final WorkItemCommon fCommon;

	public WorkflowManager(WorkItemCommon common) {
		fCommon = common;
	}

	/**
	 * The id of the workflow bound to the work item type category, or null.
	 * @param cached unused: the process configuration is always read
	 */
	public String getWorkflowIdForCategory(IProjectAreaHandle projectArea, String typeCategory, boolean cached, IProgressMonitor monitor) throws TeamRepositoryException {
		Element bindings = ProcessConfiguration.configurationData(fCommon.specificationOf(projectArea), "com.ibm.team.workitem.configuration.workflowBinding"); //$NON-NLS-1$
		for (Element binding : ProcessConfiguration.children(bindings, "workItemCategoryBinding")) //$NON-NLS-1$
			if (binding.getAttribute("workItemCategoryId").equals(typeCategory)) //$NON-NLS-1$
				return binding.getAttribute("workflowId"); //$NON-NLS-1$
		return null;
	}

	/**
	 * The workflow with the id, or null.
	 * @param cached unused: the process configuration is always read
	 */
	public IWorkflowInfo getWorkflowInfo(IProjectAreaHandle projectArea, String workflowId, boolean cached, IProgressMonitor monitor) throws TeamRepositoryException {
		Document specification = fCommon.specificationOf(projectArea);
		Element workflows = ProcessConfiguration.configurationData(specification, "com.ibm.team.workitem.configuration.workflow"); //$NON-NLS-1$
		for (Element definition : ProcessConfiguration.children(workflows, "workflowDefinition")) //$NON-NLS-1$
			if (definition.getAttribute("id").equals(workflowId)) //$NON-NLS-1$
				return new WorkflowInfo(definition);
		return null;
	}

	/** All workflows of the project area's process configuration. */
	public com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos getCombinedWorkflowInfos(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		Element workflows = ProcessConfiguration.configurationData(fCommon.specificationOf(projectArea), "com.ibm.team.workitem.configuration.workflow"); //$NON-NLS-1$
		final java.util.List<IWorkflowInfo> infos = new java.util.ArrayList<IWorkflowInfo>();
		for (Element definition : ProcessConfiguration.children(workflows, "workflowDefinition")) //$NON-NLS-1$
			infos.add(new WorkflowInfo(definition));
		return new com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos() {
			public IWorkflowInfo[] getWorkflowInfos() {
				return infos.toArray(new IWorkflowInfo[infos.size()]);
			}
		};
	}
}
