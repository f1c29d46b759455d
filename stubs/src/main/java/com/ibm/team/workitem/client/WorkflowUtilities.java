// Stand-in for the team platform's workflow utilities (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public class WorkflowUtilities {
}
