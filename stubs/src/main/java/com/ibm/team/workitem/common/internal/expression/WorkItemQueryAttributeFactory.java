// Stand-in for the team platform's work item query attribute factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.query.SyntheticAttributeIdentifiers;

public class WorkItemQueryAttributeFactory implements IQueryableAttributeFactory {

	/** The name of an approval descriptor (an attribute of the approval descriptors attribute). */
	public static final String APPROVAL_DESC_NAME_PROPERTY = "name"; //$NON-NLS-1$

	// Stand-in: the project area's work item attributes that are not internal, and the full text.
	public List<IQueryableAttribute> findAllAttributes(IProjectAreaHandle projectArea, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = auditableCommon instanceof IAuditableClient ? ((IAuditableClient) auditableCommon).getTeamRepository() : (ITeamRepository) projectArea.getOrigin();
		IWorkItemCommon workItemCommon = (IWorkItemCommon) repository.getClientLibrary(IWorkItemCommon.class);
		List<IQueryableAttribute> result = new ArrayList<IQueryableAttribute>();
		for (IAttribute attribute : workItemCommon.findAttributes(projectArea, monitor))
			if (!attribute.isInternal())
				result.add(new QueryableWorkItemAttribute(attribute));
		result.add(new QueryableWorkItemAttribute(SyntheticAttributeIdentifiers.FULL_TEXT, "string")); //$NON-NLS-1$
		return result;
	}

	public IQueryableAttribute findAttribute(IProjectAreaHandle projectArea, String identifier, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException {
		for (IQueryableAttribute attribute : findAllAttributes(projectArea, auditableCommon, monitor))
			if (attribute.getIdentifier().equals(identifier))
				return attribute;
		return null;
	}
}
