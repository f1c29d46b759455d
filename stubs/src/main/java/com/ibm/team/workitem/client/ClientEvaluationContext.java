// Stand-in for the team platform's client evaluation context (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public class ClientEvaluationContext implements com.ibm.team.workitem.common.expression.variables.IEvaluationContext {

	// Stand-in: the project area whose values a query's variables take.
	private final com.ibm.team.process.common.IProjectAreaHandle fProjectArea;

	public ClientEvaluationContext(com.ibm.team.process.common.IProjectAreaHandle projectArea) {
		fProjectArea = projectArea;
	}

	public com.ibm.team.process.common.IProjectAreaHandle getProjectArea() {
		return fProjectArea;
	}
}
