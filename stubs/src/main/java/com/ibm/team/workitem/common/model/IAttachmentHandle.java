// Stand-in for the team platform's attachment handle (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public interface IAttachmentHandle extends com.ibm.team.repository.common.IAuditableHandle {
}
