// Stand-in for the team platform's auditable (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public interface IAuditable extends com.ibm.team.repository.common.IManagedItem, com.ibm.team.repository.common.IAuditableHandle {
}
