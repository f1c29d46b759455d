// Stand-in for the team platform's item handles: one handle class per item type of the stand-in repository.
package team.platform.stubs.internal;

import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

public final class Handles {

	private Handles() {
	}

	public static class WorkItem extends ItemHandle implements IWorkItemHandle {
	}

	public static class Attachment extends ItemHandle implements IAttachmentHandle {
	}

	public static class Attribute extends ItemHandle implements IAttributeHandle {
	}

	public static class Category extends ItemHandle implements ICategoryHandle {
	}

	public static class Deliverable extends ItemHandle implements IDeliverableHandle {
	}

	public static class QueryDescriptor extends ItemHandle implements IQueryDescriptorHandle {
	}

	public static class Contributor extends ItemHandle implements IContributorHandle {
	}

	public static class ContributorDetails extends ItemHandle implements IContributorDetailsHandle {
	}

	public static class ProjectArea extends ItemHandle implements IProjectAreaHandle {
	}

	public static class TeamArea extends ItemHandle implements ITeamAreaHandle {
	}

	public static class DevelopmentLine extends ItemHandle implements IDevelopmentLineHandle {
	}

	public static class Iteration extends ItemHandle implements IIterationHandle {
	}

	public static class ProcessAttachment extends ItemHandle implements IProcessAttachmentHandle {
		/**
		 * Fetches from the origin repository's store on each call; a team platform handle gives
		 * only the state it carries, or null.
		 */
		public com.ibm.team.repository.common.IItem getFullState() {
			return ((com.ibm.team.repository.client.internal.TeamRepository) getOrigin()).store().current(getItemId());
		}
	}

	public static class Link extends ItemHandle {
	}

	public static class ProjectLink extends ItemHandle {
	}
}
