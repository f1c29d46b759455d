// Stand-in for the team platform's team operation canceled exception (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common.advice;

public class TeamOperationCanceledException extends com.ibm.team.repository.common.TeamRepositoryException {
    private static final long serialVersionUID = 1L;


    private final IOperationReport fReport;

    /** An operation that advisors stopped; the report tells why. */
    public TeamOperationCanceledException(String message, IOperationReport report) {
        super(message);
        fReport = report;
    }

    public IOperationReport getReport() {
        return fReport;
    }
}
