// Stand-in for the team platform's markup job (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.internal.tooltip;

public abstract class MarkupJob {
    public static class MarkupJobIdentifier {
    }
}
