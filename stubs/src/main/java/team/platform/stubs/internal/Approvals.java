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
}
