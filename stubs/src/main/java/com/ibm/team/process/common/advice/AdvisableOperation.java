// Stand-in for the team platform's advisable operation (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common.advice;

/** An operation of the process (e.g. saving a process area) that advisors check and participants follow up on. */
public class AdvisableOperation {

	private final String fOperationId;
	private final Object fOperationData;

	public AdvisableOperation(String operationId, Object operationData) {
		fOperationId = operationId;
		fOperationData = operationData;
	}

	public String getOperationId() {
		return fOperationId;
	}

	/** What the operation works on, e.g. the saved process area. */
	public Object getOperationData() {
		return fOperationData;
	}
}
