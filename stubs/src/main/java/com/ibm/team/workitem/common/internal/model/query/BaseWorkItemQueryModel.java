// Stand-in for the team platform's base work item query model (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.model.query;

public class BaseWorkItemQueryModel {
    public static class WorkItemQueryModel {
    }
}
