// Stand-in for the team platform's permission denied exception (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public class PermissionDeniedException extends com.ibm.team.repository.common.TeamRepositoryException {
    private static final long serialVersionUID = 1L;

    public PermissionDeniedException() {
    }

    public PermissionDeniedException(String message) {
        super(message);
    }
}
