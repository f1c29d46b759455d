// Stand-in for the team platform's process item handle (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface IProcessItemHandle extends com.ibm.team.repository.common.IAuditableHandle {
}
