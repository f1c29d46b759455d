// Stand-in for the team platform's association (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.query;

import com.ibm.team.repository.common.IAuditableHandle;

public interface IAssociation {

	/** The team area, project area or user the query is shared with. */
	IAuditableHandle getTarget();
}
