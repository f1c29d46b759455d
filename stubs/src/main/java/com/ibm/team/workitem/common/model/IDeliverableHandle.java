// Stand-in for the team platform's deliverable handle (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public interface IDeliverableHandle extends com.ibm.team.repository.common.IAuditableHandle {
}
