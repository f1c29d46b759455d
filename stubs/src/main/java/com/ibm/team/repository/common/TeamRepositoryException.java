// Stand-in for the team platform's team repository exception (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public class TeamRepositoryException extends java.lang.Exception {
    private static final long serialVersionUID = 1L;

    public TeamRepositoryException() {
    }

    public TeamRepositoryException(String message) {
        super(message);
    }

    public TeamRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public TeamRepositoryException(Throwable cause) {
        super(cause);
    }
}
