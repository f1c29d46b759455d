// Stand-in for the team platform's team operation canceled exception (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common.advice;

public class TeamOperationCanceledException extends com.ibm.team.repository.common.TeamRepositoryException {
    private static final long serialVersionUID = 1L;
}
