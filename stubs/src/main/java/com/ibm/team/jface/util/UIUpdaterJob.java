// Stand-in for the team platform's ui updater job (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.util;

import com.ibm.team.foundation.client.util.FoundationJob;

public abstract class UIUpdaterJob extends FoundationJob {

    public UIUpdaterJob(String name) {
        super(name);
    }
}
