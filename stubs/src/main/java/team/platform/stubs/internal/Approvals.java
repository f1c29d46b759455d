// Stand-in for the team platform's approvals of a work item: the approval descriptors and approvals kept in the work item.
package team.platform.stubs.internal;

import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IApprovals;

public class Approvals implements IApprovals {

	private final WorkItem fWorkItem;

	public Approvals(WorkItem workItem) {
		fWorkItem = workItem;
	}

	public WorkItem getWorkItem() {
		return fWorkItem;
	}

	/** The descriptors kept in the work item, each with its cumulative state computed from its approvals. */
	public java.util.List<com.ibm.team.workitem.common.model.IApprovalDescriptor> getDescriptors() {
		java.util.List<com.ibm.team.workitem.common.model.IApprovalDescriptor> result = fWorkItem.<com.ibm.team.workitem.common.model.IApprovalDescriptor> getListProperty(com.ibm.team.workitem.common.model.IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY);
		for (com.ibm.team.workitem.common.model.IApprovalDescriptor descriptor : result)
			if (descriptor instanceof ApprovalDescriptor)
				((ApprovalDescriptor) descriptor).fCumulativeState = getCumulativeState(descriptor).getIdentifier();
		return result;
	}

	/** The approvals given on the descriptor. */
	public java.util.List<com.ibm.team.workitem.common.model.IApproval> getContents(com.ibm.team.workitem.common.model.IApprovalDescriptor descriptor) {
		java.util.List<com.ibm.team.workitem.common.model.IApproval> result = new java.util.ArrayList<com.ibm.team.workitem.common.model.IApproval>();
		for (com.ibm.team.workitem.common.model.IApproval approval : fWorkItem.getInternalApprovals())
			if (approval.getDescriptor() == descriptor)
				result.add(approval);
		return result;
	}

	public com.ibm.team.workitem.common.model.IApprovalState getCumulativeState(com.ibm.team.workitem.common.model.IApprovalDescriptor descriptor) {
		return com.ibm.team.workitem.common.model.WorkItemApprovals.cumulativeState(getContents(descriptor));
	}

	/** An approval descriptor kept in a work item. */
	public static class ApprovalDescriptor implements com.ibm.team.workitem.common.model.IApprovalDescriptor {
		private String fTypeIdentifier;
		private String fName;
		String fCumulativeState = com.ibm.team.workitem.common.model.WorkItemApprovals.PENDING_STATE.getIdentifier();

		public ApprovalDescriptor(String typeIdentifier, String name) {
			fTypeIdentifier = typeIdentifier;
			fName = name;
		}

		public String getTypeIdentifier() {
			return fTypeIdentifier;
		}

		public String getName() {
			return fName;
		}

		public String getCumulativeStateIdentifier() {
			return fCumulativeState;
		}

		private java.sql.Timestamp fDueDate;
		/** The work item that keeps the descriptor, told of changes; null until added. */
		WorkItem fOwner;

		public void setTypeIdentifier(String typeIdentifier) {
			fTypeIdentifier = typeIdentifier;
			changed(fOwner, com.ibm.team.workitem.common.model.IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY);
		}

		public void setName(String name) {
			fName = name;
			changed(fOwner, com.ibm.team.workitem.common.model.IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY);
		}

		public java.sql.Timestamp getDueDate() {
			return fDueDate;
		}

		public void setDueDate(java.sql.Timestamp dueDate) {
			fDueDate = dueDate;
			changed(fOwner, com.ibm.team.workitem.common.model.IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY);
		}
	}

	/** An approval kept in a work item: an approver's decision on a descriptor. */
	public static class Approval implements com.ibm.team.workitem.common.model.IApproval {
		private final com.ibm.team.workitem.common.model.IApprovalDescriptor fDescriptor;
		private final com.ibm.team.repository.common.IContributorHandle fApprover;
		private String fState = com.ibm.team.workitem.common.model.WorkItemApprovals.PENDING_STATE.getIdentifier();
		WorkItem fOwner;

		public Approval(com.ibm.team.workitem.common.model.IApprovalDescriptor descriptor, com.ibm.team.repository.common.IContributorHandle approver) {
			fDescriptor = descriptor;
			fApprover = approver;
		}

		public com.ibm.team.repository.common.IContributorHandle getApprover() {
			return fApprover;
		}

		public com.ibm.team.workitem.common.model.IApprovalDescriptor getDescriptor() {
			return fDescriptor;
		}

		public String getStateIdentifier() {
			return fState;
		}

		public void setStateIdentifier(String stateIdentifier) {
			fState = stateIdentifier;
			changed(fOwner, com.ibm.team.workitem.common.model.IWorkItem.APPROVALS_PROPERTY);
		}
	}

	/** Sets the list property again, so that the work item (and its working copy) hears of the change. */
	static void changed(WorkItem owner, String property) {
		if (owner != null)
			owner.setProperty(property, new java.util.ArrayList<Object>(owner.getListProperty(property)));
	}

	public com.ibm.team.workitem.common.model.IApprovalDescriptor createDescriptor(String typeIdentifier, String name) {
		return new ApprovalDescriptor(typeIdentifier, name);
	}

	public com.ibm.team.workitem.common.model.IApproval createApproval(com.ibm.team.workitem.common.model.IApprovalDescriptor descriptor, com.ibm.team.repository.common.IContributorHandle approver) {
		return new Approval(descriptor, approver);
	}

	private void addTo(String property, Object element) {
		java.util.List<Object> list = new java.util.ArrayList<Object>(fWorkItem.getListProperty(property));
		list.add(element);
		fWorkItem.setProperty(property, list);
	}

	private void removeFrom(String property, java.util.Collection<?> elements) {
		java.util.List<Object> list = new java.util.ArrayList<Object>(fWorkItem.getListProperty(property));
		list.removeAll(elements);
		fWorkItem.setProperty(property, list);
	}

	public void add(com.ibm.team.workitem.common.model.IApprovalDescriptor descriptor) {
		if (descriptor instanceof ApprovalDescriptor)
			((ApprovalDescriptor) descriptor).fOwner = fWorkItem;
		addTo(com.ibm.team.workitem.common.model.IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY, descriptor);
	}

	public void add(com.ibm.team.workitem.common.model.IApproval approval) {
		if (approval instanceof Approval)
			((Approval) approval).fOwner = fWorkItem;
		addTo(com.ibm.team.workitem.common.model.IWorkItem.APPROVALS_PROPERTY, approval);
	}

	public void remove(com.ibm.team.workitem.common.model.IApprovalDescriptor descriptor) {
		removeFrom(com.ibm.team.workitem.common.model.IWorkItem.APPROVALS_PROPERTY, getContents(descriptor));
		removeFrom(com.ibm.team.workitem.common.model.IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY, java.util.Collections.singleton(descriptor));
	}

	public void remove(com.ibm.team.workitem.common.model.IApproval approval) {
		removeFrom(com.ibm.team.workitem.common.model.IWorkItem.APPROVALS_PROPERTY, java.util.Collections.singleton(approval));
	}

	public java.util.List<com.ibm.team.workitem.common.model.IApproval> getContents() {
		return new java.util.ArrayList<com.ibm.team.workitem.common.model.IApproval>(fWorkItem.getInternalApprovals());
	}
}
