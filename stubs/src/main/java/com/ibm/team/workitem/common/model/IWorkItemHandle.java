// Stand-in for the team platform's work item handle (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public interface IWorkItemHandle extends com.ibm.team.repository.common.IAuditableHandle {
}
