// Stand-in for the team platform's detailed status (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

import org.eclipse.core.runtime.Status;

public class DetailedStatus extends Status implements IDetailedStatus {

    public DetailedStatus(int severity, String pluginId, int code, String message, Throwable exception) {
        super(severity, pluginId, code, message, exception);
    }

    /** A detailed status with the severity, plug-in, code, message and exception of the status. */
    public DetailedStatus(org.eclipse.core.runtime.IStatus status) {
        this(status.getSeverity(), status.getPlugin(), status.getCode(), status.getMessage(), status.getException());
    }

    public static DetailedStatus createFromException(String message, Throwable exception) {
        return new DetailedStatus(ERROR, "team.platform.stubs", 0, message, exception); //$NON-NLS-1$
    }

    private com.ibm.team.process.common.advice.IOperationReport fReport;
    private Object fData;

    @Override
    public com.ibm.team.process.common.advice.IOperationReport getOperationReport() {
        return fReport;
    }

    public void setOperationReport(com.ibm.team.process.common.advice.IOperationReport report) {
        fReport = report;
    }

    @Override
    public Object getData() {
        return fData;
    }

    public void setData(Object data) {
        fData = data;
    }
}
