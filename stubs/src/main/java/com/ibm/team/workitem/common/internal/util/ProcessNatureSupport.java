// Stand-in for the team platform's process nature support (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import org.eclipse.core.runtime.IProgressMonitor;

public class ProcessNatureSupport {

	/*
	 * What the planning nature of a project area's process changes in the work item UI: whether the
	 * schedule dependency (predecessor/successor) links are hidden. The stand-in processes have no
	 * planning nature, so nothing is hidden.
	 */
	private static final String SCHEDULE_PREDECESSOR = "com.ibm.team.workitem.linktype.schedulePredecessor"; //$NON-NLS-1$

	/** A filter that leaves out no link type. */
	public static final ILinkTypeFilter NULL_FILTER = new ILinkTypeFilter() {
		public boolean filters(ILinkType linkType) {
			return false;
		}
	};

	private final IProjectAreaHandle fProjectArea;
	private boolean fHidePredecessorLinks;

	public ProcessNatureSupport(IProjectAreaHandle projectArea, IAuditableClient auditableClient) {
		fProjectArea = projectArea;
	}

	/** Reads the nature of the project area's process. */
	public void initialize(IProgressMonitor monitor) throws TeamRepositoryException {
		fHidePredecessorLinks = false;
	}

	public boolean hidePredecessorLinks() {
		return fHidePredecessorLinks;
	}

	/** Leaves out the link types that the nature hides. */
	public ILinkTypeFilter getFilter() {
		return new ILinkTypeFilter() {
			public boolean filters(ILinkType linkType) {
				return fHidePredecessorLinks && SCHEDULE_PREDECESSOR.equals(linkType.getLinkTypeId());
			}
		};
	}
}
