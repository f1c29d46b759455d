// Stand-in for the team platform's light weight work item creator (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

public interface ILightWeightWorkItemCreator {
}
