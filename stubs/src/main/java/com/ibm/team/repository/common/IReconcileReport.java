// Stand-in for the team platform's reconcile report (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public interface IReconcileReport {

	/** The item whose save conflicted with a change stored meanwhile. */
	IAuditableHandle getOutgoing();
}
