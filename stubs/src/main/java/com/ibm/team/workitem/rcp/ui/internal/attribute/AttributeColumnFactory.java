// Stand-in for the team platform's attribute column factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.attribute;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.model.IWorkItem;

public class AttributeColumnFactory {

	// Stand-in: the columns the query results of a project area can show: its work item attributes (not the synthetic ones).
	private final AttributeColumn[] fColumns;

	private AttributeColumnFactory(AttributeColumn[] columns) {
		fColumns = columns;
	}

	public static AttributeColumnFactory getInstance(ITeamRepository repository, IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditableClient auditableClient = (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);
		List<AttributeColumn> columns = new ArrayList<AttributeColumn>();
		for (IQueryableAttribute attribute : QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAllAttributes(projectArea, auditableClient, monitor))
			if (!attribute.isSynthetic())
				columns.add(new AttributeColumn(attribute));
		return new AttributeColumnFactory(columns.toArray(new AttributeColumn[columns.size()]));
	}

	public AttributeColumn[] getColumns() {
		return fColumns;
	}
}
