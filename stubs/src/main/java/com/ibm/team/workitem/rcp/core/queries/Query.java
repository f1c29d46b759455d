// Stand-in for the team platform's query (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.core.queries;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.expression.Expression;

/** A query that is not stored: a name and the condition on the work items of a project area. */
public class Query {

	private final ITeamRepository fRepository;
	private final IProjectAreaHandle fProjectArea;
	private final String fName;
	private final Expression fExpression;

	public Query(ITeamRepository repository, IProjectAreaHandle projectArea, String name, Expression expression) {
		fRepository = repository;
		fProjectArea = projectArea;
		fName = name;
		fExpression = expression;
	}

	public ITeamRepository getTeamRepository() {
		return fRepository;
	}

	public IProjectAreaHandle getProjectArea() {
		return fProjectArea;
	}

	public String getName() {
		return fName;
	}

	public Expression getExpression() {
		return fExpression;
	}
}
