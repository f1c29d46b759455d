// Stand-in for the team platform's quick information configuration manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.presentations;

public class QuickInformationConfigurationManager {
    public static class QuickInformationConfigurationEntry {
    }
}
