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

    // What the exception is about (e.g. the repository it came from) and data for its handler.
    private transient Object fOrigin;
    private transient Object fData;

    /** Where the exception comes from (e.g. the repository), or null. */
    public Object getOrigin() {
        return fOrigin;
    }

    public void setOrigin(Object origin) {
        fOrigin = origin;
    }

    /** Data for whoever handles the exception (e.g. what a validation found), or null. */
    public Object getData() {
        return fData;
    }

    public void setData(Object data) {
        fData = data;
    }
}
