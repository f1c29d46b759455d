// Stand-in for the team platform's query descriptor handle (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.query;

public interface IQueryDescriptorHandle extends com.ibm.team.repository.common.IAuditableHandle {
}
