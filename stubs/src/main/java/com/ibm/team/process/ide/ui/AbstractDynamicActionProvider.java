// Stand-in for the team platform's abstract dynamic action provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

public abstract class AbstractDynamicActionProvider {
    public static class DynamicAction {
    }
}
