// Stand-in for the team platform's detailed status (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

import org.eclipse.core.runtime.Status;

public class DetailedStatus extends Status implements IDetailedStatus {

    public DetailedStatus(int severity, String pluginId, int code, String message, Throwable exception) {
        super(severity, pluginId, code, message, exception);
    }

    public static DetailedStatus createFromException(String message, Throwable exception) {
        return new DetailedStatus(ERROR, "team.platform.stubs", 0, message, exception); //$NON-NLS-1$
    }
}
