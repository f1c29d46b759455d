// Stand-in for the team platform's query expired exception (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public class QueryExpiredException extends com.ibm.team.repository.common.TeamRepositoryException {
    private static final long serialVersionUID = 1L;
}
