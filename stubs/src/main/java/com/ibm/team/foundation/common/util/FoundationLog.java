// Stand-in for the team platform's foundation log (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common.util;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/** Writes statuses to the Eclipse log of the bundle that the status names. */
public class FoundationLog {

    public static void log(IStatus status) {
        Bundle bundle = status.getPlugin() == null ? null : Platform.getBundle(status.getPlugin());
        ILog log = bundle != null ? ILog.of(bundle) : ILog.of(FoundationLog.class);
        log.log(status);
    }

    private Class<?> fOwner = FoundationLog.class;

    /** A log that writes to the log of the class's bundle. */
    public static FoundationLog getLog(Class<?> owner) {
        FoundationLog log = new FoundationLog();
        log.fOwner = owner;
        return log;
    }

    public void error(String message, Throwable exception) {
        ILog.of(fOwner).error(message, exception);
    }

    /** The log of the bundle with the symbolic name (the stand-in bundle's log when it is not installed). */
    public static FoundationLog getLog(final String bundleName) {
        return new FoundationLog() {
            @Override
            public void error(String message, Throwable exception) {
                log(new org.eclipse.core.runtime.Status(IStatus.ERROR, bundleName, message, exception));
            }
        };
    }
}
