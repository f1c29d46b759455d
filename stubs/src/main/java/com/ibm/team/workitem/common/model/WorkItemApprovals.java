// Stand-in for the team platform's work item approvals (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

/** The approval types and states of the work item platform. */
public class WorkItemApprovals {

	private static final class Named implements IApprovalType, IApprovalState {
		private final String fId;
		private final String fName;

		Named(String id, String name) {
			fId = id;
			fName = name;
		}

		public String getIdentifier() {
			return fId;
		}

		public String getDisplayName() {
			return fName;
		}

		public URL getIconURL() {
			return ICON;
		}

		@Override
		public String toString() {
			return fName;
		}
	}

	/** The icon of every approval type and state: a blank placeholder in the stand-in bundle. */
	private static final URL ICON = WorkItemApprovals.class.getResource("/icons/obj16/approval_obj.gif"); //$NON-NLS-1$

	public static final IApprovalState PENDING_STATE = new Named("com.ibm.team.workitem.approvalState.pending", "Pending"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final IApprovalState APPROVED_STATE = new Named("com.ibm.team.workitem.approvalState.approved", "Approved"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final IApprovalState REJECTED_STATE = new Named("com.ibm.team.workitem.approvalState.rejected", "Rejected"); //$NON-NLS-1$ //$NON-NLS-2$

	private static final List<IApprovalState> STATES = Arrays.asList(PENDING_STATE, APPROVED_STATE, REJECTED_STATE);
	private static final List<IApprovalType> TYPES = Arrays.<IApprovalType> asList(new Named("com.ibm.team.workitem.approvalType.approval", "Approval"), //$NON-NLS-1$ //$NON-NLS-2$
			new Named("com.ibm.team.workitem.approvalType.review", "Review"), //$NON-NLS-1$ //$NON-NLS-2$
			new Named("com.ibm.team.workitem.approvalType.verification", "Verification")); //$NON-NLS-1$ //$NON-NLS-2$

	public static List<IApprovalState> getStates() {
		return STATES;
	}

	public static List<IApprovalType> getTypes() {
		return TYPES;
	}

	/** The state with the identifier; pending for an unknown one. */
	public static IApprovalState getState(String identifier) {
		for (IApprovalState state : STATES)
			if (state.getIdentifier().equals(identifier))
				return state;
		return PENDING_STATE;
	}

	/** The type with the identifier; the first (approval) for an unknown one. */
	public static IApprovalType getType(String identifier) {
		for (IApprovalType type : TYPES)
			if (type.getIdentifier().equals(identifier))
				return type;
		return TYPES.get(0);
	}

	/** Rejected when an approver rejected, approved when all approved, else pending (also without approvers). */
	public static IApprovalState cumulativeState(List<IApproval> approvals) {
		boolean allApproved = !approvals.isEmpty();
		for (IApproval approval : approvals) {
			if (REJECTED_STATE.getIdentifier().equals(approval.getStateIdentifier()))
				return REJECTED_STATE;
			allApproved &= APPROVED_STATE.getIdentifier().equals(approval.getStateIdentifier());
		}
		return allApproved ? APPROVED_STATE : PENDING_STATE;
	}

	public static final IApprovalType APPROVAL_TYPE = TYPES.get(0);
	public static final IApprovalType REVIEW_TYPE = TYPES.get(1);
	public static final IApprovalType VERIFICATION_TYPE = TYPES.get(2);
}
