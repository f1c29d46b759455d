// Stand-in for the team platform's access group (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface IAccessGroup {

	/** The id of the access context the group stands for. */
	com.ibm.team.repository.common.UUID getContextId();
}
