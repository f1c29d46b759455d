// Stand-in for the team platform's link work item operation (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.wizards;

public class LinkWorkItemOperation {
}
