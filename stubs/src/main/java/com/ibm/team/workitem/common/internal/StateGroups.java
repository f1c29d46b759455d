// Stand-in for the team platform's state groups (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal;

public class StateGroups {
    public static class StateGroup {
    }
}
