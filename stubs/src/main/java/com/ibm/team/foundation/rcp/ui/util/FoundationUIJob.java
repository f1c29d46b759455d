// Stand-in for the team platform's foundation ui job (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.ui.util;

import org.eclipse.ui.progress.UIJob;

public abstract class FoundationUIJob extends UIJob {

    public FoundationUIJob(String name) {
        super(name);
    }
}
