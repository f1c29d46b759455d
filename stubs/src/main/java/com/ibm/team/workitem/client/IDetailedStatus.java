// Stand-in for the team platform's detailed status (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public interface IDetailedStatus extends org.eclipse.core.runtime.IStatus {

	/** The report of the process operation (its advisors' findings), or null. */
	default com.ibm.team.process.common.advice.IOperationReport getOperationReport() {
		return null;
	}

	/** Data of the status (e.g. what a validation found), or null. */
	default Object getData() {
		return null;
	}
}
