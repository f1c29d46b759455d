// Stand-in for the team platform's multi stale data exception (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class MultiStaleDataException extends com.ibm.team.repository.common.TeamRepositoryException {
    private static final long serialVersionUID = 1L;
}
