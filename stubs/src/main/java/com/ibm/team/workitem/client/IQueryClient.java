// Stand-in for the team platform's query client (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopyManager;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResult;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IQueryClient {

	/** The work items of the project area that meet the expression (a Statement: its conditions). */
	IQueryResult<IResult> getExpressionResults(IProjectAreaHandle projectArea, Expression expression);

	int countExpressionResults(IProjectAreaHandle projectArea, Expression expression, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The manager of the working copies of this repository's queries. */
	IQueryDescriptorWorkingCopyManager getWorkingCopyManager();

	/** A new (unsaved) query of the type in the project area, created by the logged-in user. */
	IQueryDescriptor createQuery(IProjectAreaHandle projectArea, String queryType, String name, Expression expression);
}
