// Stand-in for the team platform's approvals (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import java.util.List;

/** The approval descriptors of a work item and the approvals given on them. */
public interface IApprovals {

	List<IApprovalDescriptor> getDescriptors();

	List<IApproval> getContents(IApprovalDescriptor descriptor);

	IApprovalState getCumulativeState(IApprovalDescriptor descriptor);

	/** A new descriptor of the type (an approval type identifier) with the name; add puts it into the work item. */
	IApprovalDescriptor createDescriptor(String typeIdentifier, String name);

	/** A new (pending) approval of the approver on the descriptor; add puts it into the work item. */
	IApproval createApproval(IApprovalDescriptor descriptor, com.ibm.team.repository.common.IContributorHandle approver);

	void add(IApprovalDescriptor descriptor);

	void add(IApproval approval);

	/** Removes the descriptor and the approvals given on it. */
	void remove(IApprovalDescriptor descriptor);

	void remove(IApproval approval);

	/** All approvals of the work item, on all its descriptors. */
	List<IApproval> getContents();
}
