// Stand-in for the team platform's context (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public interface IContext {

	/** The context of items that everybody may read. */
	com.ibm.team.repository.common.UUID PUBLIC = com.ibm.team.repository.common.UUID.valueOf("_public"); //$NON-NLS-1$
}
