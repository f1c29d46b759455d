// Stand-in for the team platform's abstract work item dynamic action provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public abstract class AbstractWorkItemDynamicActionProvider<T> {

	/*
	 * Stand-in: the work item actions of the process editor. Under the path "workitemtype" it
	 * offers one action per work item type of the project configuration (id = type id, name = type
	 * name, description = category id); under "attribute" one per attribute that is not internal
	 * (id, name, attribute type).
	 */
	private final java.util.List<com.ibm.team.workitem.common.model.IAttribute> fAttributes;
	private final com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel fModel;

	/** Without a model, the configuration data comes from getProjectConfigurationData. */
	public AbstractWorkItemDynamicActionProvider(java.util.List<com.ibm.team.workitem.common.model.IAttribute> attributes, LocalizationContext context,
			com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel model) {
		fAttributes = attributes;
		fModel = model;
	}

	protected abstract T createDynamicAction(String id, String name, String description);

	protected abstract com.ibm.team.process.common.IProcessConfigurationData getProjectConfigurationData(String configDataId, org.eclipse.core.runtime.IProgressMonitor monitor)
			throws com.ibm.team.repository.common.TeamRepositoryException;

	public java.util.List<T> computeActions(org.eclipse.core.runtime.IPath path, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		java.util.List<T> actions = new java.util.ArrayList<T>();
		if ("workitemtype".equals(path.toString())) { //$NON-NLS-1$
			String id = "com.ibm.team.workitem.configuration.workItemTypes"; //$NON-NLS-1$
			com.ibm.team.process.common.IProcessConfigurationData data = fModel != null ? fModel.getProjectConfigurationData(id) : getProjectConfigurationData(id, monitor);
			if (data != null)
				for (com.ibm.team.process.common.IProcessConfigurationElement type : data.getElements())
					if ("type".equals(type.getName())) //$NON-NLS-1$
						actions.add(createDynamicAction(type.getAttribute("id"), type.getAttribute("name"), type.getAttribute("category"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else if ("attribute".equals(path.toString())) { //$NON-NLS-1$
			for (com.ibm.team.workitem.common.model.IAttribute attribute : fAttributes)
				if (!attribute.isInternal())
					actions.add(createDynamicAction(attribute.getIdentifier(), attribute.getDisplayName(), attribute.getAttributeType()));
		}
		return actions;
	}
}
