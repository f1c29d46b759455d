// Stand-in for the team platform's team repository exception node (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui;

/** A tree node that shows a repository failure in place of the children that could not be read. */
public class TeamRepositoryExceptionNode {

	private final com.ibm.team.repository.common.TeamRepositoryException fException;

	public TeamRepositoryExceptionNode(com.ibm.team.repository.common.TeamRepositoryException exception) {
		fException = exception;
	}

	public com.ibm.team.repository.common.TeamRepositoryException getException() {
		return fException;
	}

	@Override
	public String toString() {
		return fException.getMessage();
	}
}
