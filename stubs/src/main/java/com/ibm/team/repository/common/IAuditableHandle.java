// Stand-in for the team platform's auditable handle (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public interface IAuditableHandle extends com.ibm.team.repository.common.IItemHandle {
}
