// Stand-in for the team platform's lightweight work item creation context (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

public class LightweightWorkItemCreationContext {
}
