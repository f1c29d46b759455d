// Stand-in for the team platform's approval (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

/** The decision of one approver on one approval descriptor. */
public interface IApproval {

	com.ibm.team.repository.common.IContributorHandle getApprover();

	String getStateIdentifier();

	IApprovalDescriptor getDescriptor();

	/** Sets the decision (an approval state identifier). */
	void setStateIdentifier(String stateIdentifier);
}
