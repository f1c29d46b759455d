// Stand-in for the team platform's multi stale data exception (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class MultiStaleDataException extends com.ibm.team.repository.common.TeamRepositoryException {
    private static final long serialVersionUID = 1L;

    // Stand-in: several items could not be saved because others stored them meanwhile.
    private final java.util.List<com.ibm.team.repository.common.IReconcileReport> fReports;

    public MultiStaleDataException(String message, java.util.List<com.ibm.team.repository.common.IReconcileReport> reports) {
        super(message);
        fReports = reports;
    }

    public java.util.List<com.ibm.team.repository.common.IReconcileReport> getReconcileReports() {
        return fReports;
    }

    /** An exception whose stale items are given as suppressed StaleDataExceptions. */
    public MultiStaleDataException() {
        this(null, new java.util.ArrayList<com.ibm.team.repository.common.IReconcileReport>());
    }
}
