// Stand-in for the team platform's link work item operation (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;

public class LinkWorkItemOperation extends com.ibm.team.workitem.client.WorkItemOperation {

	/* Links a work item (e.g. one just created) to other work items, and copies attributes from the first of them. */
	private final IEndPointDescriptor fEndPoint;
	private final List<IWorkItemHandle> fTargets;
	private final String[] fCopiedAttributes;

	private LinkWorkItemOperation(IEndPointDescriptor endPoint, List<IWorkItemHandle> targets, String[] copiedAttributes) {
		super("Link Work Item", IWorkItem.FULL_PROFILE); //$NON-NLS-1$
		fEndPoint = endPoint;
		fTargets = targets;
		fCopiedAttributes = copiedAttributes;
	}

	/**
	 * An operation that adds links at the end point (of the linked work item) to the targets; with
	 * copiedAttributes (attribute ids, or null), their values are taken over from the first target.
	 * The flag (whether the targets are saved too) does not apply to the stand-in.
	 */
	public static LinkWorkItemOperation create(IEndPointDescriptor endPoint, List<IWorkItemHandle> targets, boolean saveTargets, String[] copiedAttributes) {
		return new LinkWorkItemOperation(endPoint, targets, copiedAttributes);
	}

	@Override
	protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		for (IWorkItemHandle target : fTargets)
			workingCopy.getReferences().add(fEndPoint, IReferenceFactory.INSTANCE.createReferenceToItem(target));
		if (fCopiedAttributes == null || fTargets.isEmpty())
			return;
		IWorkItemClient client = (IWorkItemClient) workingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
		IWorkItem source = client.resolveWorkItem(fTargets.get(0), IWorkItem.FULL_PROFILE, monitor);
		IWorkItem workItem = workingCopy.getWorkItem();
		for (String id : fCopiedAttributes) {
			IAttribute attribute = client.findAttribute(workItem.getProjectArea(), id, monitor);
			if (attribute != null && source.hasAttribute(attribute))
				workItem.setValue(attribute, source.getValue(attribute));
		}
	}
}
