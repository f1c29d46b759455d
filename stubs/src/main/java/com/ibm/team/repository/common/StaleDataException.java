// Stand-in for the team platform's stale data exception (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public class StaleDataException extends com.ibm.team.repository.common.TeamRepositoryException {
    private static final long serialVersionUID = 1L;

    public StaleDataException() {
    }

    public StaleDataException(String message) {
        super(message);
    }
}
