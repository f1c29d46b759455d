// Stand-in for the team platform's relative date variable (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression.variables;

public class RelativeDateVariable {
    public enum TimeUnit {
    }
}
